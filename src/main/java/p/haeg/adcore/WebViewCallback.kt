/*
 * Declares the events an ad WebView reports, together with small helpers around it. These are an
 * error value, a hierarchy listener that forwards to another listener until released, and fixed
 * tables of delays.
 */
package p.haeg.adcore

import android.net.Uri
import android.view.ViewGroup

/** What an ad WebView's wrapped clients see: the URLs it loads, the page's messages, its errors and its end. */
interface WebViewCallback {
    fun onUriReceived(uri: Uri?)

    fun onMessageReceived(message: String?)

    fun onError(error: WebViewError?)

    fun onDone()
}

/** A load error of the ad's page. */
data class WebViewError(val code: Int, val description: String?)

/** Watches an ad container for views added to it; release() stops passing them on. */
class ChildViewWatcher private constructor(private var listener: ViewGroup.OnHierarchyChangeListener?) :
    ViewGroup.OnHierarchyChangeListener {
    /**
     * After release, listener is null, so added and removed views are dropped instead of passed
     * on.
     */
    override fun onChildViewAdded(parent: android.view.View, child: android.view.View) {
        listener?.onChildViewAdded(parent, child)
    }

    override fun onChildViewRemoved(parent: android.view.View, child: android.view.View) {
        listener?.onChildViewRemoved(parent, child)
    }

    fun release() {
        listener = null
    }

    companion object {
        /**
         * The constructor is private, so instances come only from create.
         */
        fun create(listener: ViewGroup.OnHierarchyChangeListener) = ChildViewWatcher(listener)
    }
}

/** How long WebViewAdManager waits, in milliseconds, between polls of the page and between checks for its content. */
object RetryDelays {
    @JvmField
    val POLL_DELAYS = intArrayOf(250, 500, 1000, 2000)

    @JvmField
    val RETRY_DELAYS = intArrayOf(50, 100, 200, 400, 800)
}
