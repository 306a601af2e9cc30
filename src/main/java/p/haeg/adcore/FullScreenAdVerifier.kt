/*
 * Verifies a full-screen ad when it shows. onAdDisplayed takes the current activity, lets the
 * subclass read the URLs and creative id, attaches the activity's WebView to a new
 * AdCallbackTarget and posts the URLs for judging. A block tells the publisher's listener and
 * finishes that activity. The target answers getAdState until release.
 */
package p.haeg.adcore

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.AdStateResult
import java.lang.ref.WeakReference

/**
 * Verifies a network's full-screen ad when it shows: what the network keeps of the ad on its
 * screen gives the creative id and the URLs the ad loads, the screen's WebView goes to the
 * blocker, and a blocked ad is closed and the publisher told.
 */
internal abstract class FullScreenAdVerifier(private val params: AdNetworkParams) : AdEventListener2, AdBlockCallback {
    protected val info = params.mediatorExtraData
    private var target: AdCallbackTarget? = null
    private var screen: WeakReference<Activity>? = null

    /** The URLs of the ad that [activity] shows ([adObject] is the network's); sets the ad's creative id where it is found. */
    protected abstract fun readAd(activity: Activity, adObject: Any?): Set<String>

    override fun onAdLoaded(adObject: Any?) {}

    override fun onAdDisplayed(adObject: Any?) {
        // Without a current activity nothing is set up, so the ad stays unjudged and getAdState
        // gives UNKNOWN.
        val activity = ActivityTracker.currentActivity() ?: return
        // The reference is weak so the activity is not kept alive; finish is skipped once it is
        // gone.
        screen = WeakReference(activity)
        val urls = readAd(activity, adObject)
        val webView = WebViewUtils.findWebViewInActivity(activity)
        target = AdCallbackTarget(this, info.adFormat, adObject, null, false).apply {
            attachWebView(webView)
            // Judged once the network has told the publisher that the ad started.
            if (urls.isNotEmpty()) Handler(Looper.getMainLooper()).post { reportUrls(WeakReference(webView), urls) }
        }
    }

    override fun onAdBlocked(wvRef: WeakReference<WebView>, reasons: Set<AdBlockReason>) {
        params.ahListener?.onAdBlocked(info.adObject, info.adUnitId, info.adFormat, reasons.toTypedArray())
        // Finishing the activity takes the blocked ad off the screen.
        screen?.get()?.finish()
    }

    override fun getAdState(): AdStateResult = target?.getState() ?: AdStateResult.UNKNOWN

    override fun onAdClicked() {}

    override fun onAdClosed() {
        // Only the page inspector is destroyed on close; the target itself stays until release.
        target?.pageInspector?.destroy()
    }

    override fun release() {
        target?.release()
        target = null
    }
}
