/*
 * AdUrlListener gets each kind of verdict the URL rules reach: autoplay, block and send, report,
 * block only, and reason sets. AdBlockCallback is the narrower notice whose report and ready
 * methods do nothing by default.
 */
package p.haeg.adcore

import android.webkit.WebView
import com.appharbr.sdk.engine.AdBlockReason
import java.lang.ref.WeakReference

/** Told by AdUrlBlocker what its rules decided for an ad's URLs. */
interface AdUrlListener {
    fun onAutoplay(url: String)

    /** Blocking rules matched: the ad is blocked, then the task sends the notices that follow. */
    fun dispatchBlocked(target: WeakReference<WebView>, rules: List<BlockRule>, then: TaskRunnable)

    fun sendReports(target: WeakReference<WebView>, rules: List<BlockRule>, isFinal: Boolean, isImpression: Boolean)

    fun onBlockOnly(target: WeakReference<WebView>)

    /**
     * The two sets arrive apart, so a listener can tell the reasons that blocked the ad from those
     * that are only reported.
     */
    fun sendBlockedReports(target: WeakReference<WebView>, blockReasons: Set<AdBlockReason>, reportReasons: Set<AdBlockReason>)

    fun onUrlsBlocked(target: WeakReference<WebView>, reasons: Set<AdBlockReason>)
}

/** Told that an ad was blocked or reported, and when it is ready. */
@JvmSuppressWildcards
interface AdBlockCallback {
    fun onAdBlocked(wvRef: WeakReference<WebView>, reasons: Set<AdBlockReason>)

    /**
     * Does nothing by default, so an implementation that cares only about blocking overrides
     * onAdBlocked alone.
     */
    fun reportAdBlock(wvRef: WeakReference<WebView>, reasons: Set<AdBlockReason>, reportReasons: Set<AdBlockReason>) {}

    fun onAdReady() {}
}
