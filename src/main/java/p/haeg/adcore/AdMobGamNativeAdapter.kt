package p.haeg.adcore

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk

/** An AdMob or GAM native ad as its controller and session read it: its network, ad unit and creative. */
internal class AdMobGamNativeAdapter(private val adSdk: AdSdk, private val adInfo: AdInfo) : AdDataInfo() {
    override fun getAdNetwork(): AdSdk = adSdk

    override fun getAdUnitId(): String? = adInfo.adUnitId

    override fun getPlacementId(): String? = adInfo.placementId

    override fun getCreativeId(webView: WebView?): String? = adInfo.creativeId

    override fun getAdType(): CreativeType = CreativeType.NORMAL

    override fun getTrackingTarget(): AdFormatType = AdFormatType.NATIVE_AD

    override fun onAdLoaded(ad: Any?) = adInfo.setAdObject(ad)

    override fun release() {
        super.release()
        adInfo.clear()
    }
}
