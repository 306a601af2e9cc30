/*
 * Reads a Prebid bid response id out of an ad object, choosing the lookup key by mediation SDK,
 * and passes any value it finds to handleBidResponse. Any exception is logged and goes no further.
 */
package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

internal class AdViewMetaDataExtractor(
    adNetworkParams: AdNetworkParams,
) : PrebidSeatBidParser(
    adNetworkParams,
) {
    override fun extract(adView: WeakReference<Any>) {
        try {
            // Skips all work once prebidFormat holds anything other than UNKNOWN.
            if (prebidFormat != AdDataType.UNKNOWN) return
            adView.get()?.let { view ->
                val data = when (adnetworkParams.mediatorExtraData.platform ?: adnetworkParams.mediatorExtraData.adSdk) {
                    AdSdk.MAX -> getPrebidString(view, "PrebidMaxMediationAdapterExtraResponseId")
                    else -> getBundleString(view, "PrebidInterstitialAdapterExtraId")
                }
                data?.let {
                    handleBidResponse(adView, data)
                }
            }
        } catch (e: Exception) {
            Logger2.logError("Problem while extracting meta data from ${AdViewMetaDataExtractor::class.java.name}", true)
        }
    }
}
