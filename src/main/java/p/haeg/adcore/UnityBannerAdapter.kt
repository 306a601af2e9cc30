package p.haeg.adcore

import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AdStateResult
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * Verifies a Unity banner when it loads: its player (UnityBannerWrapper) gives the banner's view
 * and creative id (the cid among the URLs its ad keeps, config adSdks.unity.banner), the banner's
 * WebView goes to the blocker with those URLs; a blocked banner is blanked and the publisher told.
 */
internal class UnityBannerAdapter(private val params: AdNetworkParams) : AdEventListener2, AdBlockCallback {
    private val info = params.mediatorExtraData
    private var player: UnityBannerWrapper? = null
    private var target: AdCallbackTarget? = null

    override fun onAdLoaded(adObject: Any?) {
        val config = AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.UNITY, AdFormat.BANNER) as UnityInterstitialReflectionConfig
        val banner = UnityBannerWrapper(adObject, info, config).also { player = it }
        banner.onAdLoaded(adObject)
        info.creativeId = banner.getCreativeId(adObject)
        val urls = HashSet<String>()
        @Suppress("UNCHECKED_CAST")
        UrlExtractor.extract(adObject, config.getObjectParams().getActualMd(AdSdk.UNITY, AdFormat.BANNER)) { urls.addAll(it as Set<String>) }
        target = AdCallbackTarget(this, info.adFormat, adObject, null, false).apply {
            attach(banner, null)
            val webView = WebViewUtils.findWebView(banner.getAdView())
            // Judged once the network has told the publisher that the banner loaded.
            if (urls.isNotEmpty()) Handler(Looper.getMainLooper()).post { reportUrls(WeakReference(webView), urls) }
        }
    }

    override fun onAdBlocked(wvRef: WeakReference<WebView>, reasons: Set<AdBlockReason>) {
        params.ahListener?.onAdBlocked(info.adObject, info.adUnitId, info.adFormat, reasons.toTypedArray())
    }

    override fun getAdState(): AdStateResult = target?.getState() ?: AdStateResult.UNKNOWN

    override fun onAdDisplayed(adObject: Any?) {}

    override fun onAdClicked() {}

    override fun onAdClosed() {}

    override fun release() {
        target?.release()
        target = null
        player?.release()
        player = null
    }
}
