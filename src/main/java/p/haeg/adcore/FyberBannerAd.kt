/*
 * Verifies a banner when it loads. onAdLoaded wraps the banner in an AbstractAdView that asks
 * readCreativeId for the id and attaches it to a new AdCallbackTarget. The URLs that observeUrls
 * hands on are then posted with the banner's WebView for judging. Subclasses can change how the
 * view, the id and the URLs are read, as ChartboostBannerAdapter does for the id. A block only
 * tells the publisher; the target answers getAdState until release.
 */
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
 * Verifies a Fyber banner when it loads (the factory's FYBER banner slot; FyberBannerAdapter is the
 * mediation wrapper that builds it on show): the banner's WebView, found in its container, goes to
 * the blocker with the URLs it has loaded; a blocked banner is blanked and the publisher told.
 */
open class FyberBannerAd @JvmOverloads constructor(private val params: AdNetworkParams, private val network: AdSdk = AdSdk.FYBER) : AdEventListener2, AdBlockCallback {
    protected val info = params.mediatorExtraData
    private var target: AdCallbackTarget? = null

    /** The banner's creative id: the one on its AdInfo, else a DT Exchange banner's player's (FyberBannerWrapper2: its data along adSdks.fyber.banner.data). */
    protected open fun readCreativeId(banner: ViewGroup): String? = info.creativeId
        ?: if (network == AdSdk.FYBER) FyberBannerWrapper2(banner, info, params).apply { onAdLoaded(banner) }.getCreativeId(null) else null

    /** The banner's view: the loaded object itself, or a view its player gives. */
    protected open fun bannerView(adObject: Any?): ViewGroup? = adObject as? ViewGroup

    /** Hands on the URLs the banner loads. */
    protected open fun observeUrls(adObject: Any?, banner: ViewGroup, onUrls: (Set<String>) -> Unit) = UrlExtractor.observe(banner, 3, onUrls)

    override fun onAdLoaded(adObject: Any?) {
        // A loaded object that is not a ViewGroup sets up nothing, so getAdState stays UNKNOWN.
        val banner = bannerView(adObject) ?: return
        val host = object : AbstractAdView() {
            // The id is read lazily, whenever the target asks for it, not at load.
            override fun getCreativeId(webView: WebView?) = readCreativeId(banner)
            override fun getAdNetwork() = network
            override fun getAdType() = CreativeType.NORMAL
        }.apply { setViewRef(WeakReference(banner)) }
        target = AdCallbackTarget(this, info.adFormat, adObject, null, false).apply {
            attach(host, null)
            // The WebView is looked up once at load, so a WebView added later is not the one
            // reported.
            val webView = WebViewUtils.findWebView(banner)
            // Judged once the network has told the publisher that the banner loaded.
            observeUrls(adObject, banner) { urls ->
                if (urls.isNotEmpty()) Handler(Looper.getMainLooper()).post { reportUrls(WeakReference(webView), urls) }
            }
        }
    }

    override fun onAdBlocked(wvRef: WeakReference<WebView>, reasons: Set<AdBlockReason>) {
        // Only the publisher's listener is told; the AdInfo's object and unit go with the reasons,
        // not the blocked WebView.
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
