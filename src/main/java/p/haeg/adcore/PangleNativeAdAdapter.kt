/*
 * Sets up monitoring for a Pangle native ad. prepareAd chooses the format type from the media
 * type, installs a PagNativeAdJsonMapper as the data provider, and builds the event listener
 * around an AdInfo keyed by the ad's tag_id extra. buildAdInfo then pairs that tag_id with the
 * listener's ad type.
 */
package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData
import org.json.JSONObject

internal class PangleNativeAdAdapter(mediationParams: MediationParams) :
    AdControllerBase<PAGNativeAd>(mediationParams, null) {

    override fun prepareAd(nativeAd: PAGNativeAd) {
        // Only the video media type counts as VAST. An image ad, for example, gets NATIVE_AD.
        val adFormatType =
            if (nativeAd.nativeAdData.mediaType == PAGNativeAdData.PAGNativeMediaType.PAGNativeMediaTypeVideo) {
                AdFormatType.NATIVE_VAST
            } else {
                AdFormatType.NATIVE_AD
            }
        dataProvider = PagNativeAdJsonMapper()
        // tag_id becomes the AdInfo's ad unit only when it is a String; otherwise that slot is
        // null.
        eventListener = NativeAdEventListener(
            AdInfo(
                AdSdk.PANGLE,
                nativeAd,
                AdFormat.NATIVE,
                nativeAd.mediaExtraInfo?.get("tag_id") as? String
            ),
            adFormatType,
            AdFormat.NATIVE,
            PangleNativeAdapter(),
        )
    }

    /**
     * Always returns null.
     */
    override fun getAd(): Nothing? = null

    /**
     * Unlike prepareAd, a missing or non-String tag_id becomes an empty string here.
     */
    override fun buildAdInfo(nativeAd: PAGNativeAd, json: JSONObject?): AdDataSink {
        // Reads eventListener, so this must run after prepareAd has assigned it.
        return AdDataSink(
            nativeAd.mediaExtraInfo?.get("tag_id") as? String ?: "",
            eventListener.getAdType()
        )
    }

}
