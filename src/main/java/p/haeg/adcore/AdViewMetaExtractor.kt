package p.haeg.adcore

import java.lang.ref.WeakReference

class AdViewMetaExtractor(adNetworkParams: AdNetworkParams) : BaseMetaDataExtractor(adNetworkParams) {


    /**
     * Any exception is logged, not rethrown, so extraction failure never reaches the caller.
     */
    override fun extractMetaData(adView: WeakReference<Any>) {
        try {
            collectMetaData(adView, "")
        } catch (e: Exception) {
            Logger2.logError("Problem while extracting meta data from sg", true)
        }
    }
}
