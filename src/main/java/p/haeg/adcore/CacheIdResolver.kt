package p.haeg.adcore

import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * CacheIdResolver is responsible for evaluating the correct caching strategy
 * based on Prebid's `hb_cache_id` or `hb_uuid` values.
 *
 * This resolver:
 * - Detects if Prebid is enabled via [AdRequestKeyResolver]
 * - Extracts the Prebid cache ID or UUID from the Prebid object or native metadata
 * - Matches the value using Prebid config regex rules
 * - Returns the appropriate [CacheStrategy] based on the ad format (banner, interstitial, native, etc.)
 *
 * @property adNetworkParams Metadata and context for the ad request being evaluated.
 */
class CacheIdResolver(private val adNetworkParams: AdNetworkParams) : AdNetworkResolver {
    private var prebidConfig: PrebidConfig? = null
    private var prebidUuid: String? = null

    init {
        loadConfig()
    }

    /**
     * Resolves the caching strategy based on whether Prebid is enabled and matched by UUID.
     *
     * @param metaData Optional data extractor holding the value to match.
     * @return A [CacheStrategy] implementation (e.g., [BannerCache], [InterstitialCache]) if valid, or null.
     */
    override fun resolve(metaData: MetaDataExtractor2<*>?): CacheStrategy? {
        // Without a resolvable Prebid object no strategy is made and no UUID is stored.
        if (!isEnabled()) return null

        prebidUuid = extractPrebidUuid(metaData)

        // A missing UUID is only logged; matching still runs, and only non-blank map values can
        // match it below.
        if (prebidUuid.isNullOrBlank()) {
            Logger2.logError("Can not extract Prebid UUID from Gam Object!", true)
        }

        val map = getCacheMap()
        // Absent keys become empty strings, so a null UUID never matches them.
        val cacheId = map["hb_cache_id"] ?: ""
        val uuid = map["hb_uuid"] ?: ""

        // Either cache key matching the extracted UUID is enough to pick a strategy.
        return if (cacheId == prebidUuid || uuid == prebidUuid) {
            createStrategy(prebidUuid ?: "")
        } else {
            null
        }
    }

    /**
     * Attempts to extract the Prebid UUID from the ad request metadata.
     * For NATIVE format, fallback to native-specific logic.
     * For other formats, matches the configured patterns against the extractor's string value.
     *
     * @param metaData A data container holding the value to match.
     * @return Extracted Prebid UUID or null if not found.
     */
    private fun extractPrebidUuid(metaData: MetaDataExtractor2<*>?): String? {
        // Native ads read the id from the ad object itself; other formats read it from the
        // metadata string.
        return if (adNetworkParams.mediatorExtraData.adFormat == AdFormat.NATIVE) {
            return findNativeCacheId()
        } else {
            // Non-string or absent metadata yields null.
            val base64 = metaData?.getExtractedData() as? String ?: return null
            CacheUuidExtractor.matchRegexFromConfig(prebidConfig?.adUuidRegexList, base64)
        }
    }

    /**
     * Checks whether a Prebid object can be resolved for this ad request.
     *
     * @return True if caching via Prebid is enabled for this ad request, false otherwise.
     */
    private fun isEnabled(): Boolean {
        return AdRequestKeyResolver.resolveFromRequest(adNetworkParams) != null
    }

    /**
     * Loads the Prebid-specific caching configuration for the current ad network and format.
     */
    private fun loadConfig() {
        prebidConfig = (
                AdNetworkRegistry.getInstance().getAdNetworkConfig(
                    adNetworkParams.mediatorExtraData.adSdk,
                    adNetworkParams.mediatorExtraData.adFormat
                ) as? AdAdapterCallback
                 )?.getPrebidConfig()
    }

    /**
    * Retrieves Prebid cache metadata map from the resolved Prebid object.
    *
    * @return Map containing "hb_cache_id" and/or "hb_uuid" keys if present.
    */
    private fun getCacheMap(): Map<*, *> {
        return AdRequestKeyResolver.resolveFromRequest(adNetworkParams)
            ?.let {
                // The map holding hb_cache_id is preferred; hb_uuid is tried only if that lookup
                // finds nothing.
                lookupMap(it, "hb_cache_id") ?: lookupMap(it, "hb_uuid") ?: emptyMap<Any, Any>()
            }
            ?: emptyMap<Any, Any>()
    }

    /**
    * Performs a deep object traversal to extract a map object from a raw ad object using key path.
    *
    * @param prebidObject Resolved Prebid object.
    * @param key Key name to extract cache map (hb_cache_id, hb_uuid).
    * @return ArrayMap containing the cache values or null.
    */
    private fun lookupMap(prebidObject: Any, key: String) = ObjectLookup.find(
        ReflectionId.PREBID_OBJECT,
        prebidObject,
        key,
        prebidConfig?.pData?.md
    )?.value

    /**
     * Instantiates the appropriate [CacheStrategy] implementation based on ad format.
     *
     * @param uuid Matched Prebid UUID
     * @return A corresponding [CacheStrategy] or null if format is unknown.
     */
    private fun createStrategy(uuid: String): CacheStrategy? = when (adNetworkParams.mediatorExtraData.adFormat) {
        AdFormat.BANNER -> BannerCache(uuid)
        AdFormat.INTERSTITIAL -> InterstitialCache(uuid)
        AdFormat.REWARDED -> RewardedCache(uuid)
        AdFormat.NATIVE -> BidderAdParams(NativeHelper(), uuid)
        else -> null
    }

    /**
     * Extracts Prebid UUID from a native ad using deep object traversal.
     *
     * @return Extracted Prebid UUID.
     */
    private fun findNativeCacheId(): String? {
        // Only the first found value that starts with "http" is used; none means no UUID.
        val base64: String = ObjectLookup.getStringOrEmpty(
            ReflectionId.GAM_PREBID_NATIVE_STRING,
            adNetworkParams.adView,
            "hb_cache_id",
            0,
            prebidConfig?.adData?.md
        ).firstOrNull { valuePath ->
            valuePath.value.startsWith("http")
        }?.value ?: return null

        // The part after "hb_cache_id" is tried first, else the whole string; the first configured
        // pattern that matches gives the UUID, and no match or no patterns gives null.
        return (CacheUuidExtractor.extractValueAfterKey("hb_cache_id", base64) ?: base64).let { str ->
            prebidConfig?.adUuidRegexList?.firstNotNullOfOrNull { nativeConfig ->
                nativeConfig.reg.toRegex().find(str)?.value
            }
        }
    }
}
