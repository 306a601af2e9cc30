package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

internal class AdViewMetaDataExtractor(
    adNetworkParams: AdNetworkParams,
) : PrebidSeatBidParser(
    adNetworkParams,
) {
    override fun extractMetaData(adView: WeakReference<Any>) {
        try {
            // Returns early once the ad data type is known, so repeated calls do no extraction.
            if (getAdDataType() != AdDataType.UNKNOWN) return
            adView.get()?.let { view ->
                val data = when (getAdNetworkParams().mediatorExtraData.getMediationSdk()) {
                    AdSdk.MAX -> extractResponseId(view, "PrebidMaxMediationAdapterExtraResponseId")
                    else -> extractExtraId(view, "PrebidInterstitialAdapterExtraId")
                }
                data?.let {
                    handleBidResponse(adView, data)
                }
            }
        } catch (e: Exception) {
            Logger.error("Problem while extracting meta data from ${AdViewMetaDataExtractor::class.java.name}", true)
        }
    }
}
