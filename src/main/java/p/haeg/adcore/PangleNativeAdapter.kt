/*
 * Pulls a landing page URL, a creative id, a media link and the description out of a Pangle native
 * ad, and keeps them as a JSONObject for getJsonData. The network config is loaded once at
 * construction and steers every lookup: which JSON keys to read, how deep to search and which
 * regex a video URL must match. startObserving runs the chain: extract JSON, read the creative id
 * and click id, find the landing page, then buildAdData. A failure at any step logs and stops, and
 * adData keeps its previous value, since only buildAdData sets it.
 */
package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData
import org.json.JSONObject
import java.lang.ref.WeakReference

internal class PangleNativeAdapter: AdViewCallback<Any> {

    /**
     * Null until buildAdData succeeds, and set back to null by release.
     */
    private var adData: JSONObject? = null
    /**
     * Set before the landing page lookup, so the creative id is kept even when that lookup fails.
     */
    private var creativeId: String = ""
    private var config: NativeAdNetworkConfig? = null

    init {
        loadConfig()
    }

    override fun startObserving(adView: WeakReference<Any>) {
        // The cast below names PAGNativeAd, so the class is checked first and nothing else runs
        // when it is missing at runtime.
        if (!ClassUtils.isClassAvailable("com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd")) {
            Logger2.log("Pangle native: class [com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd] does not exists, can not continue working on Pangle!", true)
        } else {
            (adView.get() as? PAGNativeAd)?.let { pagData ->
                val data = FacebookJsonBuilder.extractJson(
                    ReflectionId.PANGLE_NATIVE_JSON_DATA,
                    pagData.nativeAdData,
                    config?.jsonData?.me,
                    config?.jsonData?.keys ?: emptyArray(),
                    config?.jsonData?.md ?: 5
                )
                if (data == null) {
                    Logger2.log("Can not extract Pangle Native Ad Data!", true)
                } else {
                    // Read with the configured jsonData.value key; a missing entry gives "".
                    creativeId = data.optString(config?.jsonData?.value, "")
                    val clickId = data.optString(config?.landingPage?.key)
                    // The click id is the key for the landing page lookup, and keyStartSize is its
                    // length plus one.
                    if (clickId.isNullOrEmpty()) {
                        Logger2.log("Click Id is null, can not get landing page for Pangle native ad!", true)
                    } else {
                        val landingPageData = ObjectLookup.getStringOrEmpty(
                            id = ReflectionId.PANGLE_NATIVE_LANDING_PAGE,
                            rootObject = pagData.nativeAdData,
                            key = clickId,
                            keyStartSize = clickId.length + 1,
                            objectPathToParse = config?.landingPage?.md
                        ).filter {
                            // Drops values that begin with "{", so JSON-looking strings are not
                            // taken as the landing page.
                            it.value.startsWith("{") == false
                        }
                        if (landingPageData.isEmpty()) {
                            Logger2.log("Pangle landing page problem!", true)
                        } else {
                            // Only the first remaining match is used.
                            buildAdData(landingPageData.first(), pagData.nativeAdData)
                        }
                    }
                }
            } ?: run {
                Logger2.log("Pangle native ad [${adView.get()}] can not be casted to [com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd]", true)
            }
        }
    }

    override fun getJsonData(): JSONObject? {
        return adData
    }

    private fun loadConfig() {
        config = AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.PANGLE, AdFormat.NATIVE) as NativeAdNetworkConfig
    }

    override fun getCreativeId(): String {
        return creativeId
    }

    fun getVoidResult(): Void? {
        return null
    }

    private fun buildAdData(landingPageDataHolder: ExtractedValue<String>, data: PAGNativeAdData) {
        // An image ad uses the icon URL; any other media type goes through the video search.
        val mediaLink = if (data.mediaType == PAGNativeAdData.PAGNativeMediaType.PAGNativeMediaTypeImage){
            Pair("image_link", data.icon.imageUrl)
        } else {
            Pair("video_link", extractVideoUrl(data))
        }
        val adData = JSONObject().apply {
            put("landingPage", landingPageDataHolder.value)
            put(mediaLink.first, mediaLink.second)
            put("creativeId", creativeId)
            put("description", data.description)
        }
        this.adData = adData
    }

    private fun extractVideoUrl(data: PAGNativeAdData): String {
        // Walks the ad data down to the configured depth (5 if unset) for an object that has a
        // child named by data.key, and takes the first element of the match.
        val videoUrl: Any? = ReflectionUtils.search(data, config?.data?.md ?: 5) { v -> ReflectionUtils.children(v).any { it.first == (config?.data?.key ?: "") } }?.first

        val extractedUrl = if (videoUrl != null) {
            // A minimum length of 0, used when the config has none, keeps every URL.
            val extractUrls = HashSet<String>().also { urls -> UrlExtractor.extract(videoUrl, 1) { urls.addAll(it as Set<String>) } }
                .filter { it.length >= (config?.data?.ml ?: 0) }
            // The first URL with at least one match of the configured regex wins. None matching
            // yields null, and a null config or regex also counts as no match.
            extractUrls.firstOrNull { !(config?.data?.reg?.toRegex()?.findAll(it)?.toList()?.isEmpty() ?: true) }
        } else {
            null
        }
        // An empty string is returned instead of null, so the JSON still gets a video_link entry.
        return if (extractedUrl == null) {
            Logger2.log("Pangle Native Ad can not extract video url!", true)
            ""
        } else {
            extractedUrl
        }
    }

    override fun release() {
        // creativeId is not cleared here, so getCreativeId still returns the last value.
        adData = null
        config = null
    }
}
