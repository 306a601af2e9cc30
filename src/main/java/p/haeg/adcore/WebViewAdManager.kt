/*
 * Finds the WebView an ad renders in, injects a script into it and keeps pulling entries from the
 * page, passing them to the AdCallbackTarget listener. A WebView arrives through the banner
 * hierarchy listener, attachAdHost, onWebViewReady or attachView. attachWebView then either polls
 * the page with scheduleCheck until it has content, or wraps the clients and injects at once. The
 * script result reaches onEntriesReceived, which calls scheduleNextCheck: on API 23+ with Chrome
 * 85+ the page gets a WebMessage reply port and answers through WebMessageReceiver; otherwise
 * window.getEntries() is polled with growing delays. The enabled and paused flags gate most steps,
 * and futures holds pending executor tasks so resets, teardown and WebView swaps can cancel them.
 */
package p.haeg.adcore

import android.net.Uri
import android.os.Build
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.WebMessage
import android.webkit.WebMessagePort
import android.webkit.WebView
import androidx.annotation.RequiresApi
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.floor
import kotlin.math.min

/**
 * immediate picks whether attachWebView first waits for page content (true) or injects the script
 * straight away (false); listener is cleared by destroy and onDone, so most callbacks reach it
 * through safe calls.
 */
class WebViewAdManager(
    listener: AdCallbackTarget?,
    private val adFormat: AdFormat,
    private val immediate: Boolean,
) {
    private var listener: AdCallbackTarget? = listener
    /**
     * The pool only supplies the delays; each task hands its WebView work to
     * ClassUtils.runOnAnyThread. After shutdownNow in destroy or onError, every scheduling method
     * returns early on isShutdown.
     */
    private val executor = Executors.newScheduledThreadPool(POOL_SIZE)
    /**
     * Holds tasks from scheduleCheck, scheduleEntriesRequest and scheduleDelayedCheck so reset,
     * destroy, onError and setWebViewIfChanged can cancel them together.
     */
    private val futures: MutableList<Future<*>> = mutableListOf()
    /**
     * requestCount feeds nextDelay and retryIndex feeds nextRetryDelay; reset sets both back to
     * zero.
     */
    private var requestCount = 0
    private var retryIndex = 0
    /**
     * enabled false blocks new attaches and reports; paused true stops running checks, and
     * evaluateEntriesScript consumes a set paused flag instead of injecting.
     */
    private val enabled = AtomicBoolean(true)
    private val paused = AtomicBoolean(false)

    private var adHost: AdNetworkDataProvider? = null
    private var webView: WebView? = null
    private var webViewClient: WebViewClientWrapper? = null
    private var webChromeClient: WebChromeClientWrapper? = null
    private var entriesScript: String? = null

    private var port: WebMessagePort? = null
    private var replyPort: WebMessagePort? = null

    private var hierarchyWatcher: ChildViewWatcher? = null
    private var retryTask: ScheduledFuture<*>? = null

    /**
     * A child added to the host's view group is searched for a WebView, and only when it is
     * attached is the host notified and URL observation started on that child.
     */
    private val hierarchyListener = object : ViewGroup.OnHierarchyChangeListener {
        override fun onChildViewAdded(parent: View, child: View) {
            val added = attachView(child)
            if (added) {
                adHost?.onAdLoaded(webView)
                observeUrl(child)
            }
        }

        override fun onChildViewRemoved(parent: View?, child: View?) {
            // do nothing
        }
    }

    fun loadEntriesScript() {
        entriesScript = RemoteConfig.settings.getWrapperScript()
    }

    private fun observeUrl(child: View) {
        // Only non-empty URL sets are reported, tagged with the stored WebView rather than the
        // observed child.
        UrlExtractor.observe(child, 10) { urls ->
            if (listener != null && !urls.isEmpty()) {
                listener?.reportUrls(WeakReference(webView), urls)
            }
        }
    }

    /**
     * Drops the WebView, cancels tasks and zeroes counters, then disables and pauses, so nothing
     * attaches until reset runs again, as onAdReady does.
     */
    fun start() {
        detachWebView(true)
        reset(false)
        enabled.set(false)
        paused.set(true)
    }

    /**
     * The listener is cleared first so tasks finishing late report nothing. The retry timeout is
     * cancelled without interrupting it, and the executor is shut down before the hierarchy
     * listener is removed and the WebView detached.
     */
    fun destroy() {
        listener = null
        enabled.set(false)
        paused.set(true)
        for (future in futures) future?.cancel(true)
        if (retryTask != null && retryTask?.isDone == false) retryTask?.cancel(false)
        futures.clear()
        executor.shutdownNow()
        if (adHost?.getViewGroup() != null) {
            hierarchyWatcher?.release()
            hierarchyWatcher = null
            adHost?.getViewGroup()?.setOnHierarchyChangeListener(null)
        }
        detachWebView(true)
        adHost = null
    }

    fun attachHierarchyListener() {
        // Requires adHost to be set; an earlier watcher is released before a new one replaces it.
        if (adHost!!.getViewGroup() == null) return
        hierarchyWatcher?.release()
        hierarchyWatcher = ChildViewWatcher.create(hierarchyListener)
        adHost!!.getViewGroup()?.apply {
            setOnHierarchyChangeListener(null)
            setOnHierarchyChangeListener(hierarchyWatcher)
        }
    }

    fun supportsWebMessages(): Boolean {
        // Needs API 23 for WebMessage ports and a Chrome major version of at least 85 from the
        // user agent; version 84, for example, falls back to polling.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false
        val majorVersion = WebViewUtils.parseChromeVersion(SdkSettings.getUserAgentLazy())
        return majorVersion >= MIN_MAJOR_VERSION
    }

    fun scheduleNextCheck() {
        // After choosing the channel or the zero-delay polling path, a 2-second notifyTimeout is
        // always scheduled on TaskExecutor, and retryTask keeps only the latest one.
        if (SdkState.isIdle() || webView == null) return
        if (supportsWebMessages()) {
            scheduleEntriesRequest()
        } else {
            scheduleDelayedCheck(0L)
        }
        retryTask = TaskExecutor.getInstance().schedule(
            TaskRunnable(::notifyTimeout),
            2,
            TimeUnit.SECONDS,
        )
    }

    private fun notifyTimeout() {
        listener?.onTimeout()
    }

    /**
     * Returns true only when the stored view is replaced: a first view is stored directly, the
     * same instance returns false, and a different one detaches the old view before its pending
     * checks are cancelled.
     */
    fun setWebViewIfChanged(newWebView: WebView?): Boolean {
        if (newWebView == null) return false
        if (webView == null) {
            webView = newWebView
            return true
        }
        if (webView == newWebView) return false
        detachWebView(false)
        // Cancelling stops checks still pending for the old view.
        for (future in futures) future.cancel(true)
        futures.clear()
        webView = newWebView
        return true
    }

    fun wrapWebViewClients(view: WebView) {
        // Runs only on API 26+; the wrappers keep the original clients and forward events to
        // webEventCallback, so below that level onUriReceived and onError never fire.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        webViewClient = WebViewClientWrapper(view.webViewClient, webEventCallback)
        view.webViewClient = webViewClient
        webChromeClient = WebChromeClientWrapper(view.webChromeClient, webEventCallback)
        view.webChromeClient = webChromeClient
    }

    private fun onWebViewAttached(newWebView: WebView) {
        // The clients are wrapped before injection so events raised by the script reach
        // webEventCallback.
        wrapWebViewClients(newWebView)
        evaluateEntriesScript()
    }

    fun detachWebView(immediate: Boolean) {
        // The original clients are put back before the wrappers are released. With immediate set
        // and message support, closeWebViewSession clears webView; otherwise it is dropped here.
        // The parameter shadows the constructor's immediate.
        ClassUtils.runOnAnyThread {
            webViewClient?.let {
                webView?.webViewClient = it.getWrappedClient()
                webViewClient?.release()
                webViewClient = null
            }
            webChromeClient?.let {
                webView?.webChromeClient = it.getWrappedClient()
                webChromeClient?.release()
                webChromeClient = null
            }
            if (webView == null) return@runOnAnyThread
            if (immediate && supportsWebMessages()) {
                closeWebViewSession(null)
            } else {
                webView = null
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun closePorts(webError: WebViewError?) {
        // The callback is removed before closing so no message arrives mid-close; an
        // IllegalStateException from close is ignored and both fields are nulled either way.
        port?.let { openPort ->
            openPort.setWebMessageCallback(null)
            try {
                port?.close()
            } catch (e: IllegalStateException) {
            }
            port = null
        }
        replyPort?.let {
            try {
                replyPort?.close()
            } catch (e: IllegalStateException) {
            }
            replyPort = null
        }
        webError?.let {
            Logger2.logError(it.toString())
        }
    }

    fun attachIfScriptLoaded(webView: WebView?): Boolean {
        // The script counts as loaded only when non-empty, so attaching waits for
        // loadEntriesScript.
        if (enabled.get() && !TextUtils.isEmpty(entriesScript)) {
            return attachWebView(webView)
        }
        return false
    }

    fun attachWebViewAsync(webView: WebView) {
        ClassUtils.runOnAnyThread { onWebViewAttached(webView) }
    }

    fun attachWebView(webView: WebView?): Boolean {
        // Nothing happens for a null or unchanged view; the !! calls follow a true result, which
        // requires a non-null view.
        if (!setWebViewIfChanged(webView)) return false
        if (immediate) {
            scheduleCheck(webView!!, 0, nextRetryDelay())
        } else {
            attachWebViewAsync(webView!!)
        }
        return true
    }

    private fun createMessageChannel() {
        // port stays here to receive, while replyPort is transferred to the page inside a
        // RESULT_GE_REQUEST message and callbacks run on the main looper. Old ports are closed
        // first, and if fewer than two ports come back the request is retried after 100 ms.
        if (webView == null || !enabled.get() || paused.get()) return
        val channels = webView!!.createWebMessageChannel()
        if (channels != null && channels.size >= 2) {
            closePorts(null)
            port = channels[0]
            replyPort = channels[1]
            val message = WebMessage(RESULT_GE_REQUEST, arrayOf(replyPort))
            webView!!.postWebMessage(message, Uri.EMPTY)
            port!!.setWebMessageCallback(
                WebMessageReceiver(this),
                MainThreadHandler(Looper.getMainLooper())
            )
            return
        }
        TaskExecutor.getInstance().schedule(TaskRunnable(::scheduleEntriesRequest), 100, TimeUnit.MILLISECONDS)
    }

    fun attachAdHost(adHost: AdNetworkDataProvider) {
        this.adHost = adHost
        loadEntriesScript()
        // Only banners get the hierarchy listener; a WebView already inside the group is attached
        // right away, since hierarchy events fire only for children added later.
        if (AdFormat.BANNER == adFormat) {
            attachHierarchyListener()
            if (enabled.get() && entriesScript != null && adHost.getViewGroup() != null) {
                WebViewUtils.findWebView(adHost.getViewGroup())?.let {
                    notifyAdLoaded(it)
                    attachWebView(it)
                }
            }
        }
    }

    fun isNewWebView(newWebView: WebView?): Boolean {
        // Returns false when disabled or given null, otherwise true unless the stored view equals
        // the new one.
        if (!enabled.get() || newWebView == null) return false
        return webView == null || !webView!!.equals(newWebView)
    }

    fun onWebViewReady(view: WebView?) {
        // reset(false) keeps the script but re-enables, cancels tasks and zeroes counters before
        // attaching.
        if (isNewWebView(view)) {
            reset(false)
            notifyAdLoaded(view)
            attachIfScriptLoaded(view)
        }
    }

    // The delay steps up once every BATCH_SIZE requests and stays at the last value.
    fun nextDelay(): Long {
        // requestCount is read before it increments: calls 0 to 19 give batch 0 and calls 20 to 39
        // give batch 1 with BATCH_SIZE 20, and the index is capped at the last element.
        val batch = floor((requestCount++ / BATCH_SIZE.toDouble())).toInt()
        return RetryDelays.POLL_DELAYS[min(batch, RetryDelays.POLL_DELAYS.size - 1)].toLong()
    }

    fun nextRetryDelay(): Int {
        // The current index is used and then advanced, so once past the end every call returns the
        // last delay.
        val index = min(retryIndex, RetryDelays.RETRY_DELAYS.size - 1)
        retryIndex++
        return RetryDelays.RETRY_DELAYS[index]
    }

    fun postMessageToAd(rawMessage: String?) {
        // Reports a null location and then the single string as a one-element URL set, skipping
        // null messages, a disabled state or a missing view.
        ClassUtils.runOnAnyThread {
            if (rawMessage != null && enabled.get() && webView != null) {
                listener?.reportLocation(WeakReference(webView), null)
                listener?.reportUrls(WeakReference(webView), hashSetOf(rawMessage))
            }
        }
    }

    fun currentWebView(): WebView? {
        return webView
    }

    fun notifyEntries(entries: Set<String>): Boolean {
        // Returns false without a listener, otherwise the listener's own result.
        listener ?: return false
        return listener?.reportUrls(WeakReference(webView), entries) == true
    }

    fun attachView(view: View?): Boolean {
        if (view != null && enabled.get() && !TextUtils.isEmpty(entriesScript)) {
            val foundView = WebViewUtils.findWebView(view)
            return attachWebView(foundView)
        }
        return false
    }

    fun scheduleCheck(webView: WebView, count: Int, scheduleDelay: Int) {
        // With MAX_RETRIES 20 and count starting at 0, up to 21 checks run. Each asks whether head
        // or body has child nodes; "true" in any case attaches, anything else reschedules with the
        // next retry delay, and the chain stops silently at the limit.
        if (count <= MAX_RETRIES) {
            if (executor.isShutdown) return
            val future = executor.schedule(Runnable {
                ClassUtils.runOnAnyThread {
                    // A disabled or paused state schedules no follow-up, which ends the chain.
                    if (enabled.get() && !paused.get()) {
                        // Waits until the page has some content before injecting the script.
                        webView.evaluateJavascript(
                            "(document.head && document.head.childNodes.length > 0 || document.body && document.body.childNodes.length > 0)",
                            SafeValueCallback<String> { value ->
                                if (value != null && value.equals("true", true)) {
                                    attachWebViewAsync(webView)
                                } else {
                                    scheduleCheck(webView, count + 1, nextRetryDelay())
                                }
                            }
                        )
                    }
                }
            }, scheduleDelay.toLong(), TimeUnit.MILLISECONDS)
            futures.add(future)
        }
    }

    fun onEntriesReceived(json: String?) {
        try {
            // The finally block still runs scheduleNextCheck after this early return and after bad
            // JSON. A literal "null" result, as evaluateJavascript gives for no value, reports
            // nothing.
            if (webView == null || !enabled.get() || paused.get() || listener == null) return
            if (json != null && !json.equals(NULL_KEY, true)) {
                val jsonObject = JSONObject(json)
                // A missing location is reported as an empty string; entries are sent to the
                // listener on TaskExecutor.
                listener?.reportLocation(WeakReference(webView), jsonObject.optString(KEY_LOCATION, ""))
                jsonObject.optJSONArray(KEY_ENTRIES)?.let { entriesArray ->
                    TaskExecutor.getInstance().execute(TaskRunnable {
                        dispatchEntries(entriesArray)
                    })
                }
            }
        } catch (e: JSONException) {
            Logger2.log(e)
        } finally {
            scheduleNextCheck()
        }
    }

    private fun dispatchEntries(entries: JSONArray) {
        listener?.reportEntries(WeakReference(webView), entries)
    }

    fun notifyAdLoaded(view: Any?) {
        adHost?.onAdLoaded(view)
        listener?.onAdLoaded()
    }

    fun onAdReady() {
        // A full reset drops the script so it is reloaded from RemoteConfig before the listener is
        // told and the stored view is offered again.
        reset(true)
        loadEntriesScript()
        listener?.onRestarted()
        attachIfScriptLoaded(webView)
    }

    fun scheduleEntriesRequest() {
        // Schedules the message-channel setup with no delay; createMessageChannel retries through
        // this method when channel creation fails.
        if (executor.isShutdown) return
        val future = executor.schedule(Runnable { requestPorts() }, 0, TimeUnit.MILLISECONDS)
        futures.add(future)
    }

    private fun requestPorts() {
        ClassUtils.runOnAnyThread { createMessageChannel() }
    }

    private fun requestEntries() {
        try {
            if (webView != null && enabled.get() && !paused.get()) {
                // A non-empty result is reported raw, and every callback schedules the next poll
                // with nextDelay, so polling continues until disabled, paused or shut down.
                // Exceptions here are swallowed.
                webView!!.evaluateJavascript("window.getEntries();", SafeValueCallback<String> { value ->
                    if (!WebViewUtils.isEmptyJson(value) && enabled.get()) {
                        listener!!.reportRawEntries(WeakReference(webView), value)
                    }
                    scheduleDelayedCheck(nextDelay())
                })
            }
        } catch (e: Exception) {
        }
    }

    fun scheduleDelayedCheck(delay: Long) {
        // Each delayed poll task is recorded so reset and teardown can cancel it.
        if (executor.isShutdown) return
        val future = executor.schedule(Runnable { requestEntriesOnMainThread() }, delay, TimeUnit.MILLISECONDS)
        futures.add(future)
    }

    private fun requestEntriesOnMainThread() {
        ClassUtils.runOnAnyThread { requestEntries() }
    }

    fun evaluateEntriesScript() {
        // A pause set by start is consumed here, so the next call injects.
        if (paused.get()) {
            paused.set(false)
            return
        }
        if (webView == null || !enabled.get()) return
        // DOM storage and JavaScript are turned on before the script is evaluated; its result goes
        // to onEntriesReceived.
        webView?.settings?.domStorageEnabled = true
        webView?.settings?.javaScriptEnabled = true
        webView?.evaluateJavascript(entriesScript, SafeValueCallback<String> { json -> onEntriesReceived(json) })
    }

    fun reset(fullReset: Boolean) {
        if (fullReset) {
            // Without the script, attachIfScriptLoaded and attachView refuse until
            // loadEntriesScript runs again.
            entriesScript = null
        }
        enabled.set(true)
        paused.set(false)
        for (future in futures) future.cancel(true)
        futures.clear()
        requestCount = 0
        retryIndex = 0
        // Counters restart, so the next retry and poll delays begin again at their first values.
        listener?.onCleared()
    }

    private val webEventCallback = object : WebViewCallback {
        override fun onUriReceived(uri: Uri?) {
            if (uri != null) {
                postMessageToAd(uri.toString())
            }
        }

        override fun onMessageReceived(message: String?) {
            postMessageToAd(message)
        }

        override fun onError(error: WebViewError?) {
            // Tears down like destroy but keeps the listener and requires adHost to be set. With a
            // view and message support the session is closed; otherwise the view is dropped and
            // the error logged.
            enabled.set(false)
            paused.set(true)
            for (future in futures) {
                future?.cancel(true)
            }
            futures.clear()
            executor.shutdownNow()
            if (adHost!!.getViewGroup() != null) {
                hierarchyWatcher?.release()
                hierarchyWatcher = null
                adHost!!.getViewGroup()?.setOnHierarchyChangeListener(null)
            }
            if (webView != null && supportsWebMessages()) {
                closeWebViewSession(error)
            } else {
                webView = null
                error?.let {
                    Logger2.logError(it.toString())
                }
            }
        }

        override fun onDone() {
            // Releases the wrappers without putting the original clients back on the view, then
            // releases the listener and drops the host.
            webViewClient?.release()
            webViewClient = null
            webChromeClient?.release()
            webChromeClient = null
            listener?.release()
            this@WebViewAdManager.listener = null
            adHost = null
        }
    }

    fun closeWebViewSession(webError: WebViewError?) {
        if (null == webView) return
        // Without an error on API 23+, the ports are closed and the view dropped right away. With
        // an error, window.closePort() runs first, and its callback closes the ports, logs the
        // error and clears the view on TaskExecutor.
        if (null == webError && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            closePorts(null)
            webView = null
        }
        ClassUtils.runOnAnyThread {
            webView?.evaluateJavascript("window.closePort();", SafeValueCallback<String> {
                TaskExecutor.getInstance().execute(TaskRunnable {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        closePorts(webError)
                    }
                    webView = null
                })
            })
        }
    }

    companion object {
        /**
         * MAX_RETRIES bounds scheduleCheck, BATCH_SIZE sets how many polls share one delay step,
         * and NULL_KEY matches evaluateJavascript's result for no value.
         */
        private const val MAX_RETRIES = 20L
        private const val POOL_SIZE = 4
        private const val BATCH_SIZE = 20L
        private const val RESULT_GE_REQUEST = "ge_request"
        private const val RESULT_GE_RESPONSE = "ge_response"
        private const val MIN_MAJOR_VERSION = 85
        private const val NULL_KEY = "null"
        private const val KEY_LOCATION = "location"
        private const val KEY_ENTRIES = "entries"
    }

    /**
     * Ignores null messages, empty JSON and bare RESULT_GE_RESPONSE replies, and forwards other
     * data on TaskExecutor as raw entries.
     */
    class WebMessageReceiver(
        private val owner: WebViewAdManager,
    ) : WebMessagePort.WebMessageCallback() {
        override fun onMessage(port: WebMessagePort, message: WebMessage?) {
            try {
                if (message != null && !WebViewUtils.isEmptyJson(message.data) && !message.data.equals(
                        RESULT_GE_RESPONSE,
                        ignoreCase = true
                    )
                ) {
                    val data = message.data
                    TaskExecutor.getInstance()
                        .execute(TaskRunnable { forwardMessage(data) })
                }
            } catch (e: Exception) {
            }
        }

        private fun forwardMessage(message: String) {
            // Reads the owner's listener and view when the task runs, so nothing is reported after
            // destroy clears the listener.
            owner.listener?.reportRawEntries(
                WeakReference(owner.webView),
                message,
            )
        }
    }
}
