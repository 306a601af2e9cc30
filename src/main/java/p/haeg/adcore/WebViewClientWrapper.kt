/*
 * Two wrappers sit between a WebView and the clients it already had. Each override hands the call
 * to the wrapped client and returns its answer, and some also report to a WebViewCallback.
 * Navigations and loaded resources report their URIs, main-frame errors report a code and text, a
 * lost renderer reports done, and console messages report their text. release drops only the
 * callback, so the page keeps working through the wrapped client.
 */
package p.haeg.adcore

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.ConsoleMessage
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Stands in front of the ad page's own WebViewClient: every call goes on to it, and the URLs the
 * page loads, its errors and its end are told to the callback.
 */
open class WebViewClientWrapper @JvmOverloads constructor(
    @JvmField protected var wrappedClient: WebViewClient?,
    private var callback: WebViewCallback? = null,
) : WebViewClient() {
    fun getWrappedClient(): WebViewClient? = wrappedClient

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // Reported before the wrapped client decides, so even a navigation it blocks is seen; with
        // no wrapped client, false lets the WebView load the URL itself.
        callback?.onUriReceived(request.url)
        return wrappedClient?.shouldOverrideUrlLoading(view, request) ?: false
    }

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        wrappedClient?.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView, url: String?) {
        wrappedClient?.onPageFinished(view, url)
    }

    override fun onLoadResource(view: WebView, url: String?) {
        // A null url is reported as a null Uri.
        callback?.onUriReceived(url?.let(Uri::parse))
        wrappedClient?.onLoadResource(view, url)
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        wrappedClient?.onReceivedError(view, request, error)
        // Only main-frame failures are reported, so a broken subresource such as an image does not
        // count as a page error.
        if (request.isForMainFrame) callback?.onError(WebViewError(error.errorCode, error.description?.toString()))
    }

    override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
        // With no wrapped client, false is returned, which the platform treats as the renderer's
        // loss not being handled.
        callback?.onDone()
        return wrappedClient?.onRenderProcessGone(view, detail) ?: false
    }

    fun release() {
        callback = null
    }
}

/** Stands in front of the page's own WebChromeClient and tells the callback what the page logs. */
class WebChromeClientWrapper(private var wrappedClient: WebChromeClient?, private var callback: WebViewCallback?) : WebChromeClient() {
    fun getWrappedClient(): WebChromeClient? = wrappedClient

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        callback?.onMessageReceived(consoleMessage.message())
        // With no wrapped client, false is returned, which leaves the default console logging in
        // place.
        return wrappedClient?.onConsoleMessage(consoleMessage) ?: false
    }

    fun release() {
        callback = null
    }
}
