/*
 * Gets the winning Prebid bid from a banner, interstitial or rewarded ad object. It hands the
 * bid's ad markup to the inherited parser and stores the bid's creative id. Any exception is
 * caught and logged, so extract never throws.
 */
package p.haeg.adcore

import java.lang.ref.WeakReference
import org.prebid.mobile.api.rendering.BannerView
import org.prebid.mobile.api.rendering.InterstitialAdUnit
import org.prebid.mobile.api.rendering.RewardedAdUnit

internal class PrebidMetaExtractor(adNetworkParams: AdNetworkParams) :
    PrebidSeatBidParser(adNetworkParams) {

    override fun extract(adView: WeakReference<Any>) {
        try {
            // Extraction goes ahead only while prebidFormat is still UNKNOWN, and any other value
            // ends the call at once.
            if (prebidFormat != AdDataType.UNKNOWN) return
            adView.get() ?: return
            adView.get()?.let { minaObject ->
                val winningBid = when (minaObject) {
                    is BannerView -> minaObject.bidResponse.winningBid
                    is InterstitialAdUnit -> minaObject.bidResponse.winningBid
                    is RewardedAdUnit -> minaObject.bidResponse.winningBid
                    else -> {
                        Logger2.logError(
                            "Unknown Prebid Ad Object in tg can not extract winningBid!!!",
                            showToUser = true
                        )
                        null
                    }
                }
                // The markup is parsed before the creative id is set, so if parsing throws,
                // creativeId keeps its old value.
                if (winningBid != null) {
                    parsePrebidData(winningBid.adm)
                    creativeId = winningBid.crid
                } else {
                    Logger2.logError(
                        "winningBid is null in tg can not extract important Data!!!",
                        showToUser = true
                    )
                }
            }
        } catch (e: Exception) {
            // Only a message naming this class is logged; the exception itself is not passed to
            // the logger.
            Logger2.logError(
                "Problem while extracting meta data from " + PrebidMetaExtractor::class.java.name,
                showToUser = true
            )
        }

    }

}
