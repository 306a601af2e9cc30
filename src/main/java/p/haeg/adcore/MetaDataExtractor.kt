/*
 * Finds a Prebid response identifier on the ad object and hands it to the parent parser's bid
 * response handling. MAX ads read it as a Prebid string and other SDKs read it from a bundle, each
 * under its own key.
 */
package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

class MetaDataExtractor(adNetworkParams: AdNetworkParams) :
    PrebidSeatBidParser(adNetworkParams) {
    override fun extract(adView: WeakReference<Any>) {
        try {
            // Returns early once prebidFormat is known, so repeated calls do not redo the lookup.
            if (prebidFormat != AdDataType.UNKNOWN) return
            val prebidUUID = adView.get()
                ?.let {
                    when (adnetworkParams.mediatorExtraData.adSdk) {
                        AdSdk.MAX -> getPrebidString(
                            it,
                            "PrebidMaxMediationAdapterExtraResponseId"
                        )

                        else -> getBundleString(
                            it,
                            "PrebidRewardedAdapterExtraId"
                        )
                    }
                }
            prebidUUID?.let { handleBidResponse(adView, it) }
        } catch (exception: Exception) {
            Logger2.logError("Problem while extracting meta data from ${MetaDataExtractor::class.java.name}", true)
        }
    }
}
