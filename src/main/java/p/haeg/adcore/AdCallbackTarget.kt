package p.haeg.adcore

import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.AdStateResult
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * The blocker of one ad's WebView: takes the URLs the page loads (the wrapper script's
 * window.getEntries() answer, or URLs seen in the view), has AdUrlBlocker judge them, blanks a
 * blocked ad, posts a report for each rule that asks for one and tells the ad's callback.
 */
class AdCallbackTarget(
    private var blockCallback: AdBlockCallback?,
    private val adFormat: AdFormat,
    private val mediatorObject: Any?,
    blockRules: AdBlockRules?,
    private val enableDepthScan: Boolean,
) : AdUrlListener {
    val urlBlocker = AdUrlBlocker(blockRules, this)

    fun getState(): AdStateResult = urlBlocker.getState()

    /** Asks the page for the entries it loaded; the answer comes back to reportRawEntries. */
    fun requestEntries(webView: WebView) {
        val ref = WeakReference(webView)
        webView.evaluateJavascript("window.getEntries();") { reportRawEntries(ref, it) }
    }

    /** The page's answer: a JSON array of {"url", "type"}. */
    fun reportRawEntries(ref: WeakReference<WebView>, json: String?) {
        if (!WebViewUtils.isEmptyJson(json)) urlBlocker.blockUrlsJson(ref, json!!)
    }

    fun reportUrls(ref: WeakReference<WebView>, urls: Set<String>) {
        urlBlocker.blockUrls(ref, urls)
    }

    override fun dispatchBlocked(target: WeakReference<WebView>, rules: List<BlockRule>, then: TaskRunnable) {
        blank(target)
        sendReports(target, rules, true, false)
        then.call()
    }

    override fun sendReports(target: WeakReference<WebView>, rules: List<BlockRule>, isFinal: Boolean, isImpression: Boolean) {
        rules.forEach { rule ->
            val sink = AdDataSink("", null).apply {
                adFormat = this@AdCallbackTarget.adFormat
                setMessageTitle(rule.getAction().name)
                setMessageDesc(rule.url)
            }
            AdRequestManager.getInstance().sendAsync(ReportUploader(true, true, true, sink, ReportResponse::class.java, null))
        }
    }

    override fun onBlockOnly(target: WeakReference<WebView>) = blank(target)

    override fun sendBlockedReports(target: WeakReference<WebView>, blockReasons: Set<AdBlockReason>, reportReasons: Set<AdBlockReason>) {
        blockCallback?.reportAdBlock(target, blockReasons, reportReasons)
    }

    override fun onUrlsBlocked(target: WeakReference<WebView>, reasons: Set<AdBlockReason>) {
        blockCallback?.onAdBlocked(target, reasons)
    }

    override fun onAutoplay(url: String) {
        Logger2.log("Autoplay creative: $url")
    }

    private fun blank(target: WeakReference<WebView>) {
        Handler(Looper.getMainLooper()).post { target.get()?.loadUrl("about:blank") }
    }

    fun release() {
        urlBlocker.release()
        blockCallback = null
    }
}
