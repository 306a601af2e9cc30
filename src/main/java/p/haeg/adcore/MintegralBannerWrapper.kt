package p.haeg.adcore

import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AdStateResult
import java.lang.ref.WeakReference

/**
 * Verifies a Mintegral banner when it loads: the banner's WebView, found in its view, goes to the
 * blocker with the URLs it has loaded; a blocked banner is blanked and the publisher told.
 */
internal class MintegralBannerWrapper(private val params: AdNetworkParams) : AdEventListener2, AdBlockCallback {
    private val info = params.mediatorExtraData
    private var target: AdCallbackTarget? = null

    override fun onAdLoaded(adObject: Any?) {
        val banner = adObject as? ViewGroup ?: return
        val host = object : AbstractAdView() {
            override fun getCreativeId(webView: WebView?) = info.creativeId
            override fun getAdNetwork() = AdSdk.MINTEGRAL
            override fun getAdType() = CreativeType.NORMAL
        }.apply { setViewRef(WeakReference(banner)) }
        target = AdCallbackTarget(this, info.adFormat, adObject, null, false).apply {
            attach(host, null)
            val webView = WebViewUtils.findWebView(banner)
            // Judged once the network has told the publisher that the banner loaded.
            UrlExtractor.observe(banner, 3) { urls ->
                if (urls.isNotEmpty()) Handler(Looper.getMainLooper()).post { reportUrls(WeakReference(webView), urls) }
            }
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
    }
}
