package p.haeg.adcore

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AdStateResult
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import org.json.JSONObject

/**
 * Verifies a Vungle full-screen ad when it shows: the Advertisement of its placement gives the
 * creative id and the URLs of its markup and video, the WebView of its screen goes to the blocker,
 * and a blocked ad is closed and the publisher told.
 */
internal class VungleAdLoadResult(private val params: AdNetworkParams) : AdEventListener2, AdBlockCallback {
    private val info = params.mediatorExtraData
    private val tracker = VungleAdTracker(
        AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.VUNGLE, info.adFormat) as? AdFormatConfig
            ?: AdFormatConfig(null, info.adFormat.name.lowercase()),
        AdSdk.VUNGLE, info.adFormat, ReflectionId.UNCACHEABLE, info.adUnitId,
    )
    private var target: AdCallbackTarget? = null
    private var screen: WeakReference<Activity>? = null

    override fun onAdLoaded(adObject: Any?) {}

    override fun onAdDisplayed(adObject: Any?) {
        val activity = ActivityTracker.currentActivity() ?: return
        screen = WeakReference(activity)
        info.creativeId = tracker.getCreativeId(activity)
        val webView = WebViewUtils.findWebViewInActivity(activity)
        target = AdCallbackTarget(this, info.adFormat, adObject, null, false).apply {
            attachWebView(webView)
            // Judged once the network has told the publisher that the ad started.
            val urls = ClassUtils.extractUrlsFromJson(tracker.getExtractedData() as? JSONObject)
            if (urls.isNotEmpty()) Handler(Looper.getMainLooper()).post { reportUrls(WeakReference(webView), urls) }
        }
    }

    override fun onAdBlocked(wvRef: WeakReference<WebView>, reasons: Set<AdBlockReason>) {
        params.ahListener?.onAdBlocked(info.adObject, info.adUnitId, info.adFormat, reasons.toTypedArray())
        screen?.get()?.finish()
    }

    override fun getAdState(): AdStateResult = target?.getState() ?: AdStateResult.UNKNOWN

    override fun onAdClicked() {}

    override fun onAdClosed() {
        target?.pageInspector?.destroy()
    }

    override fun release() {
        target?.release()
        target = null
        tracker.clearAdvertisement()
    }
}
