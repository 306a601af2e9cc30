/*
 * Extracts ad-view metadata through the inherited seat-bid parser, passing an empty string, and
 * logs any exception instead of propagating it.
 */
package p.haeg.adcore

import java.lang.ref.WeakReference

class AdViewMetaExtractor(adNetworkParams: AdNetworkParams) : PrebidSeatBidParser(adNetworkParams) {


    override fun extract(adView: WeakReference<Any>) {
        try {
            handleBidResponse(adView, "")
        } catch (e: Exception) {
            Logger2.logError("Problem while extracting meta data from sg", true)
        }
    }
}
