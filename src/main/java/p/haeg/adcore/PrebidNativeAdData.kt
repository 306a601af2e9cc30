/*
 * Uses the same processBidForAdView as PlacementParams, but passes an empty string where that
 * class passes its cache id.
 */
package p.haeg.adcore

import java.lang.ref.WeakReference

/** The bid of a Prebid native ad (PrebidNativeAdAdapter), which knows no cache id: the winning bid, the first with all its hb targeting keys. */
class PrebidNativeAdData(adNetworkParams: AdNetworkParams) : PrebidBidParser(adNetworkParams) {
    override fun extract(ad: WeakReference<Any>) = processBidForAdView(ad, "")
}
