/*
 * Matches the bid against the cache id given at construction, using the shared bid parser.
 */
package p.haeg.adcore

import java.lang.ref.WeakReference

/** The bid of a Prebid native ad: the bid whose hb_cache_id (or hb_uuid) is the ad's cache id. */
class PlacementParams(adNetworkParams: AdNetworkParams, private val cacheId: String) : PrebidBidParser(adNetworkParams) {
    override fun extract(ad: WeakReference<Any>) = processBidForAdView(ad, cacheId)
}
