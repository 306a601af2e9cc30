/*
 * Only Exception is caught and sent to Logger2, so a failing handler never reaches the WebView's
 * thread, while Errors still propagate.
 */
package p.haeg.adcore

import android.webkit.ValueCallback

/** A page's answer to evaluateJavascript, handed on; what the handler throws is logged, not raised in the WebView. */
class SafeValueCallback<T>(private val callback: ValueCallback<T>) : ValueCallback<T> {
    override fun onReceiveValue(value: T) {
        try {
            callback.onReceiveValue(value)
        } catch (e: Exception) {
            Logger2.logException(e)
        }
    }
}
