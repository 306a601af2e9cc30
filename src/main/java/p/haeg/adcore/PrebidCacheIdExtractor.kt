/*
 * Reads Prebid's hb_cache_id from the ad view once, at construction, and then uses it on each
 * extract call to match a bid for the ad view. Failures in either step are logged, not thrown.
 */
package p.haeg.adcore

import java.lang.ref.WeakReference

class PrebidCacheIdExtractor(
    adNetworkParams: AdNetworkParams,
    adUUIDReflectionId: ReflectionId
) : PrebidBidParser(adNetworkParams) {

    private val reflectionId = adUUIDReflectionId

    /**
     * Stays null when the lookup finds no string id; extract then passes an empty string.
     */
    private var cacheId: String? = null
    init {
        try {
            extractCacheId()
        } catch (e: Exception) {
            Logger2.logException(e)
        }
    }

    override fun extract(adView: WeakReference<Any>) {
        try {
            processBidForAdView(adView, cacheId ?: "")
        } catch (e: Exception) {
            Logger2.logError("Problem while extracting meta data from ${PrebidCacheIdExtractor::class.java.name}", true)
        }
    }

    private fun extractCacheId() {
        // A null ad view or a lookup with no value leaves the id null.
        val result = adnetworkParams.adView?.let {
            ObjectLookup.find(reflectionId, it, "hb_cache_id", config?.pData?.md)
        }?.value
        // The lookup result is a map keyed by "hb_cache_id"; any other type yields no id.
        val arrayMap = result as? Map<*, *>
        cacheId = arrayMap?.get("hb_cache_id") as? String
    }
}
