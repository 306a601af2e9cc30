/*
 * Connects one ad's page inspection to its URL verdicts and their outcomes. pageInspector follows
 * the WebView and feeds URLs and page answers into the report and check methods, which hand them
 * to urlBlocker. urlBlocker holds this object as its AdUrlListener, and the overrides below blank
 * the page, send reports and notify blockCallback. Reports go through session once attach supplies
 * one; otherwise each rule is uploaded separately with host's creative id. release drops every
 * reference, after which the callbacks find null and do nothing.
 */
package p.haeg.adcore

import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.AdStateResult
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import org.json.JSONArray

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
    /**
     * Built during construction, before attach runs, so anything reported this early meets a null
     * session and host.
     */
    val urlBlocker = AdUrlBlocker(blockRules, this)

    /** Follows the ad's WebView: the wrapper script's answers and the URLs the page loads come back here. */
    val pageInspector = WebViewAdManager(this, adFormat, false)

    /** The ad's reporting session: told of the page's load and of the verdicts, it sends the reports. */
    private var session: AdSessionListener? = null

    /** The ad as the reports see it (its creative id), when it has no session. */
    private var host: AdNetworkDataProvider? = null

    /** Joins the ad and its session; a banner's WebView is found in its container. */
    fun attach(ad: AdNetworkDataProvider, session: AdSessionListener?) {
        this.session = session
        host = ad
        pageInspector.attachAdHost(ad)
    }

    /** The WebView of a full-screen ad, found when it shows: the wrapper script goes into its page. */
    fun attachWebView(webView: WebView?) = pageInspector.onWebViewReady(webView)

    fun getState(): AdStateResult = urlBlocker.getState()

    /** Asks the page for the entries it loaded; the answer comes back to reportRawEntries. */
    fun requestEntries(webView: WebView) {
        val ref = WeakReference(webView)
        // evaluateJavascript must run on the UI thread. The WebView is held weakly so that an
        // answer arriving after the view is gone does not keep it alive.
        webView.evaluateJavascript("window.getEntries();") { reportRawEntries(ref, it) }
    }

    /** The page's answer: a JSON array of {"url", "type"}. */
    fun reportRawEntries(ref: WeakReference<WebView?>, json: String?) {
        if (!WebViewUtils.isEmptyJson(json)) urlBlocker.blockUrlsJson(ref, json!!)
    }

    fun reportUrls(ref: WeakReference<WebView?>, urls: Set<String>): Boolean = urlBlocker.blockUrls(ref, urls)

    fun reportEntries(ref: WeakReference<WebView?>, entries: JSONArray) {
        urlBlocker.processUrls(ref, entries)
    }

    /** The page answered with its location: it has loaded. */
    fun reportLocation(ref: WeakReference<WebView?>, location: String?) {
        // Nothing is sent once the WebView is gone, and an empty location is passed as null.
        ref.get()?.let { session?.onPageLoaded(WeakReference(it), location?.ifEmpty { null }) }
    }

    fun onTimeout() = Logger2.log("The ad page did not answer in time")

    fun onAdLoaded() {
        blockCallback?.onAdReady()
    }

    fun onRestarted() = urlBlocker.clearState()

    fun onCleared() {}

    /** Starts checking the ad: the script goes (again) into the page of the WebView it follows. */
    fun start() = pageInspector.onAdReady()

    /** Stops checking the ad; WebViewAdManager.start() leaves the page inspection idle. */
    fun stop() = pageInspector.start()

    /** URLs found outside the page (the ad's tag) are judged as if the followed WebView loaded them. */
    fun checkDomains(urls: Set<String>): Boolean = urlBlocker.blockUrls(WeakReference(pageInspector.currentWebView()), urls)

    fun checkWebView(ref: WeakReference<WebView?>, urls: Set<String>): Boolean = urlBlocker.blockUrls(ref, urls)

    /** How long a full-screen ad was shown goes with the session's impression report. */
    fun reportDuration(duration: Long?) {
        duration?.let { session?.sendImpression(it) }
    }

    override fun dispatchBlocked(target: WeakReference<WebView>, rules: List<BlockRule>, then: TaskRunnable) {
        // blank only posts to the main thread, so then may run before the page is actually
        // replaced.
        blank(target)
        session?.let {
            // With a session, the session takes both the reports and the continuation, and the
            // early return keeps then from being called a second time here.
            it.onBlocked(target, rules, AdTask { then.call() })
            return
        }
        // Without a session, the reports are sent as final and not as impressions, and then is
        // called at once on this thread.
        sendReports(target, rules, true, false)
        then.call()
    }

    override fun sendReports(target: WeakReference<WebView>, rules: List<BlockRule>, isFinal: Boolean, isImpression: Boolean) {
        session?.let {
            it.onDetectionComplete(target, rules, isFinal, isImpression, null)
            return
        }
        rules.forEach { rule ->
            val sink = AdDataSink("", null).apply {
                adFormat = this@AdCallbackTarget.adFormat
                setMessageTitle(rule.getAction().name)
                setMessageDesc(rule.url)
                setCreativeId(host?.getCreativeId())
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
        // A WebView must be touched on the main thread, and a WebView already collected is
        // skipped.
        Handler(Looper.getMainLooper()).post { target.get()?.loadUrl("about:blank") }
    }

    fun release() {
        pageInspector.destroy()
        // Clearing session, host and blockCallback makes later callbacks fall through their null
        // checks instead of reaching a released ad.
        session = null
        host = null
        urlBlocker.release()
        blockCallback = null
    }
}
