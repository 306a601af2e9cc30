/*
 * Collects the callbacks a session gets from page loads, scans and blocking decisions. WebViews
 * come wrapped in WeakReference, so holding the reference does not by itself keep a page alive.
 */
package p.haeg.adcore

import android.webkit.WebView
import java.lang.ref.WeakReference

/** What an ad's page and its blocker tell the ad's reporting session. */
interface AdSessionListener {
    fun resetState()

    fun registerStopListener(stopListener: SessionStopListener)

    fun onPageLoaded(reference: WeakReference<WebView>?, url: String?)

    fun onFullSessionScan()

    fun onResultReceived(result: ResultValue<String>)

    fun onDetectionComplete(reference: WeakReference<WebView>?, list: List<BlockRule>, isFinal: Boolean, isImpression: Boolean, y: AdTask?)

    fun onBlocked(reference: WeakReference<WebView>?, list: List<BlockRule>, y: AdTask)

    fun setImpressionReportData()

    fun onAdFinished(reference: WeakReference<WebView>?)

    fun sendImpression(time: Long)

    fun reportUrl(url: String?)

    fun release()
}

/** Told once when a session stops. */
fun interface SessionStopListener {
    /**
     * Being a fun interface, a Kotlin lambda can be passed straight to registerStopListener.
     */
    fun onStop()
}
