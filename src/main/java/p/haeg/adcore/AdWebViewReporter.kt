/*
 * Collects ad data for a WebView ad session into an AdDataSink and sends it as init, impression,
 * block, stats, event and report requests through AdRequestManager. bindSession sets up the
 * session, onPageLoaded starts the impression flow once, and onBlocked or onDetectionComplete run
 * the chain fetchUrl, fetchTag, processDetection, optional HTML fetch and enrichment, sendReports
 * and, for final results, stopSession. JavaScript is evaluated on the main thread, and each
 * continuation AdTask is handed to TaskExecutor. Requests wait in pendingReports while canSend()
 * holds or before readyToSend is set, and are flushed from onResultReceived, onUserConsumed or
 * release. Atomic flags make steps one-shot (started, stopped) and merge concurrent HTML and tag
 * fetches into one evaluation.
 */
package p.haeg.adcore

import android.text.TextUtils
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONException
import org.json.JSONObject

/**
 * eventDispatcher must be non-null whenever sendParamsWhenReady runs, because it is dereferenced
 * there; the constructor's extraReportsEnabled is wrapped in an AtomicBoolean below.
 */
open class AdWebViewReporter(@NonNull val adFormat: AdFormat, @JvmField var eventDispatcher: EventBus?, val isInterstitial: Boolean, extraReportsEnabled: Boolean, autoStart: Boolean) : AdSessionListener {

    /**
     * Notified once by stopSession and cleared by release.
     */
    var stopListener: SessionStopListener? = null

    /**
     * Supplies creative id, network, placement, ad tag and view group; fillReportData dereferences
     * it, so a provider must be attached before any path reaches that method.
     */
    var adView: AdNetworkDataProvider? = null

    /**
     * Created by bindSession, rebuilt by onFullSessionScan and set to null by release; most
     * senders return early or skip work when it is null.
     */
    @JvmField var reportData: AdDataSink? = null

    /**
     * Written into reportData as the ad format type by fillReportData.
     */
    @JvmField var listener: AdFormatType? = null

    /**
     * Optional enricher; when null, every path sends reportData without enrichment.
     */
    @JvmField var reportSender: DataEnricher? = null

    /**
     * Kept so that release can unsubscribe the same object that bindSession subscribed.
     */
    @JvmField var userConsumedSubscriber: EventBusParams<Any>? = null

    /**
     * Read by canSend; init and refreshConfig each replace it with a fresh AtomicBoolean taken
     * from the remote "duc" flag.
     */
    lateinit var ducEnabled: AtomicBoolean

    val timeoutMillis: Long = 150
    /**
     * Set by the first onPageLoaded so later loads do nothing; only release clears it.
     */
    @JvmField val started: AtomicBoolean = AtomicBoolean(false)
    val impressionSent: AtomicBoolean = AtomicBoolean(false)
    /**
     * Set by onBlocked; while true, onAdFinished leaves stopping the session to the block-report
     * path.
     */
    val reportRequested: AtomicBoolean = AtomicBoolean(false)
    /**
     * Makes stopSession run its work once; resetState clears it, release does not.
     */
    val stopped: AtomicBoolean = AtomicBoolean(false)
    /**
     * Guarded by the htmlCallbacks monitor; while true, fetchHtml queues its task instead of
     * starting a second evaluation.
     */
    val htmlInProgress: AtomicBoolean = AtomicBoolean(false)
    /**
     * Same role as htmlInProgress for tag fetches, guarded by the tagCallbacks monitor.
     */
    val tagInProgress: AtomicBoolean = AtomicBoolean(false)

    /**
     * Continuations waiting for the tag evaluation that is in flight; evaluateTag runs all of them
     * and then clears the queue.
     */
    var tagCallbacks: CallbackQueue<AdTask> = CallbackQueue()
    var htmlCallbacks: CallbackQueue<AdTask> = CallbackQueue()
    /**
     * Requests held back by sendImpressionRequest or sendParamsRequest; flushPendingReports sends
     * them in insertion order.
     */
    @JvmField var pendingReports: CallbackQueue<BaseRequest<*>> = CallbackQueue()

    /**
     * Set by onUserConsumed and never cleared here; once true, canSend returns false.
     */
    var userConsumed: AtomicBoolean = AtomicBoolean(false)

    @JvmField val extraReportsEnabled: AtomicBoolean = AtomicBoolean(extraReportsEnabled)
    /**
     * Set by onResultReceived; before that, non-final report requests are queued.
     */
    @JvmField var readyToSend: AtomicBoolean = AtomicBoolean(false)
    /**
     * Only banners created with autoStart are hidden by hideBannerIfNeeded.
     */
    val autoStart: Boolean = autoStart

    init {
        // Runs during construction so ducEnabled is assigned before canSend can read it.
        loadDucFlag()
    }

    /**
     * Runs on TaskExecutor; it publishes ON_PARAMS_READY, then sends or queues the InitRequest,
     * and does nothing if the WebView was collected or adView cleared in the meantime.
     */
    private fun sendParamsWhenReady(reference: WeakReference<WebView>?) {
        if (reference != null && reference.get() != null && adView != null) {
            try {
                eventDispatcher!!.publish(AdEvent.ON_PARAMS_READY, reportData)
                sendParamsRequest(reportData)
            } catch (e: JSONException) {
                Logger2.logException(e)
            }
        }
    }

    /**
     * Must run on the main thread because it calls evaluateJavascript; from the JSON result it
     * stores "cr" (0.0 if missing) and the "pt" object, then triggers sendPerformance, so an empty
     * or unparsable result sends no stats at all.
     */
    private fun fetchTiming(reference: WeakReference<WebView>) {
        reference.get()!!.evaluateJavascript("window.getTiming();", SafeValueCallback(ValueCallback<String> { s ->
            try {
                if (reportData != null && !WebViewUtils.isEmptyJson(s)) {
                    val json = JSONObject(s)
                    reportData!!.setCr(json.optDouble("cr", 0.0))
                    reportData!!.setPerformanceTiming(json.optJSONObject("pt"))
                    sendPerformance(reference)
                }
            } catch (e: JSONException) {
            }
        }))
    }

    open fun setFormatType(f: AdFormatType?) {
        this.listener = f
    }

    /**
     * Copies identity fields from the provider into reportData, and WebView data only while the
     * WebView is alive; adFormat fills both the format and the requested format.
     */
    fun fillReportData(@Nullable reference: WeakReference<WebView>?) {
        val data = reportData ?: return
        if (reference != null && reference.get() != null) {
            data.setWebViewData(adView!!.getWebViewData(reference.get()))
        }
        data.setCreativeId(adView!!.getCreativeId())
        data.setSdk(adView!!.getAdNetwork())
        data.setAdFormatType(listener)
        data.setAdFormat(adFormat)
        data.setRequestedAdFormat(adFormat)
        data.setPlacementId(adView!!.getPlacementId())
        data.setMediationSdk(adView!!.getMediationSdk())
        data.setAdType(adView!!.getAdType())
    }

    /**
     * Moves the init request off the caller's thread; nothing is sent without a live WebView and
     * reportData.
     */
    fun sendParams(@Nullable reference: WeakReference<WebView>?) {
        if (reference != null && reference.get() != null && reportData != null) {
            TaskExecutor.getInstance().execute(AdTask { sendParamsWhenReady(reference) })
        }
    }

    /**
     * Fills reportData first so that the init, impression and stats requests built after it carry
     * the creative id, network and placement.
     */
    fun onImpression(@Nullable reference: WeakReference<WebView>?) {
        SdkState.startSdk()
        fillReportData(reference)
        sendParams(reference)
        sendImpressionReport(reference)
        sendStats(reference)
    }

    /**
     * When sampled by the remote "impSampleRate", it enters the detection chain with no rules,
     * isFinal false and isImpression true, so URL and tag are fetched before the impression
     * request.
     */
    fun sendImpressionReport(@Nullable reference: WeakReference<WebView>?) {
        if (reference != null && reference.get() != null && reportData != null) {
            if (ClassUtils.run { RemoteConfig.sdkConfigProvider.getDouble("impSampleRate").shouldSample() }) {
                onDetectionComplete(reference, ArrayList(), false, true, null)
            } else {
                Logger2.log("Does not sending report because of low sample rate!", true)
            }
        }
    }

    /**
     * Sampled by the remote "statRate"; timing is read on the main thread because WebView
     * JavaScript must be evaluated there.
     */
    fun sendStats(@Nullable reference: WeakReference<WebView>?) {
        if (reference != null && reference.get() != null && reportData != null) {
            if (!ClassUtils.run { RemoteConfig.sdkConfigProvider.getDouble("statRate").shouldSample() }) {
                return
            }
            ClassUtils.postToMainThread { fetchTiming(reference) }
        }
    }

    open fun loadDucFlag() {
        ducEnabled = AtomicBoolean(RemoteConfig.sdkConfigProvider.getBoolean("duc"))
    }

    open fun refreshConfig() {
        loadDucFlag()
    }

    /**
     * Sends every queued request in order, then empties the queue; it does not check canSend
     * itself, so callers decide when flushing is allowed.
     */
    open fun flushPendingReports() {
        pendingReports.size()
        for (x in 0..< pendingReports.size()) {
            AdRequestManager.getInstance().sendAsync(pendingReports.get(x))
        }
        pendingReports.clear()
    }

    /**
     * Only for banners, and only when SdkState has banner hiding disabled; it turns an INVISIBLE
     * container back to VISIBLE on the main thread and leaves GONE views alone.
     */
    open fun restoreBannerVisibility() {
        if (adFormat != AdFormat.BANNER) {
            return
        }
        if (SdkState.isBannerHidingEnabled()) {
            return
        }
        ClassUtils.postToMainThread {
            adView?.getViewGroup()?.let {
                if (it.visibility == View.INVISIBLE) {
                    it.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Main-thread step of fetchUrl; the result and the continuation go to onUrlReceived.
     */
    private fun evaluateUrl(reference: WeakReference<WebView>, y: AdTask) {
        reference.get()!!.evaluateJavascript("window.location.href", SafeValueCallback(ValueCallback<String> { s ->
            onUrlReceived(y, reference, s)
        }))
    }

    /**
     * Must run before onPageLoaded, which dereferences reportData; it attaches the provider first
     * so reportData can take the provider's ad type, then subscribes to ON_USER_CONSUMED.
     */
    open fun bindSession(@NonNull sessionId: String, @NonNull provider: AdNetworkDataProvider, @Nullable formatType: AdFormatType?, enricher: DataEnricher?) {
        attachAdView(provider)
        reportData = AdDataSink(sessionId, provider.getAdType())
        listener = formatType
        reportSender = enricher
        userConsumedSubscriber = EventBusParams<Any>(AdEvent.ON_USER_CONSUMED, this::onUserConsumed)
        val manager = SdkState
        manager.eventBus.subscribe(userConsumedSubscriber)
        if (manager.isBannerHidingEnabled()) {
            hideBannerIfNeeded()
        }
    }

    /**
     * Evaluates HTML only while reportData has none; e.g. calls A and B arrive together: A sets
     * htmlInProgress and posts the evaluation, B is queued, and when the result comes A's task
     * joins the queue and both run. In every other case y runs at once on TaskExecutor.
     */
    fun fetchHtml(@Nullable reference: WeakReference<WebView>?, @NonNull y: AdTask) {
        val data = reportData
        if (data != null && TextUtils.isEmpty(data.getHtml()) && reference != null && reference.get() != null && adView != null) {
            synchronized(htmlCallbacks) {
                if (htmlInProgress.get()) {
                    htmlCallbacks.add(y)
                    return
                }
                htmlInProgress.set(true)
            }
            ClassUtils.postToMainThread { evaluateHtml(reference, y) }
            return
        }
        TaskExecutor.getInstance().execute(y)
    }

    /**
     * Hides only banners with autoStart, on the main thread.
     */
    open fun hideBannerIfNeeded() {
        if (adFormat != AdFormat.BANNER) {
            return
        }
        if (autoStart) {
            ClassUtils.postToMainThread {
                hideBanner()
            }
        }
    }

    /**
     * Needs a non-null reportData; the URL is read from the page only while none is stored,
     * otherwise y runs directly.
     */
    fun fetchUrl(@Nullable reference: WeakReference<WebView>?, @NonNull y: AdTask) {
        if (reference != null && reference.get() != null && TextUtils.isEmpty(reportData!!.getUrl())) {
            ClassUtils.postToMainThread { evaluateUrl(reference, y) }
            return
        }
        TaskExecutor.getInstance().execute(y)
    }

    /**
     * Stores "ltag" unless it is the literal "null" (an empty value is still stored), and "tag"
     * only when it is non-empty and not "null"; the queued continuations run even if parsing
     * fails.
     */
    private fun evaluateTag(reference: WeakReference<WebView>, y: AdTask) {
        reference.get()!!.evaluateJavascript("window.getTag();", SafeValueCallback(ValueCallback<String> { s ->
            try {
                if (reportData != null && !WebViewUtils.isEmptyJson(s)) {
                    val json = JSONObject(s)
                    val lastTag = json.optString("ltag")
                    if (!lastTag.equals("null", ignoreCase = true)) {
                        reportData!!.setLastTag(lastTag)
                    }
                    val tag = json.optString("tag", "")
                    if (!TextUtils.isEmpty(tag) && !tag.equals("null", ignoreCase = true)) {
                        reportData!!.setTag(tag)
                    }
                }
            } catch (e: JSONException) {
                Logger2.logException(e)
            }
            // Adding y and draining under the same lock as fetchTag makes tasks queued during the
            // evaluation run in this batch; clearing the flag here lets a later fetchTag start a
            // new evaluation.
            synchronized(tagCallbacks) {
                tagCallbacks.add(y)
                for (x in 0..< tagCallbacks.size()) {
                    TaskExecutor.getInstance().execute(tagCallbacks.get(x))
                }
                tagCallbacks.clear()
                tagInProgress.set(false)
            }
        }))
    }

    /**
     * Stores the "html" field unless it is the literal "null"; if the field is missing, optString
     * yields an empty string, so a later fetchHtml will evaluate again.
     */
    private fun evaluateHtml(reference: WeakReference<WebView>, y: AdTask) {
        reference.get()!!.evaluateJavascript("window.getHtml();", SafeValueCallback(ValueCallback<String> { s ->
            try {
                if (!WebViewUtils.isEmptyJson(s)) {
                    val html = JSONObject(s).optString("html")
                    if (reportData != null && !html.equals("null", ignoreCase = true)) {
                        reportData!!.setHtml(html)
                    }
                }
            } catch (e: JSONException) {
                Logger2.logException(e)
            }
            synchronized(htmlCallbacks) {
                htmlCallbacks.add(y)
                for (x in 0..< htmlCallbacks.size()) {
                    TaskExecutor.getInstance().execute(htmlCallbacks.get(x))
                }
                htmlCallbacks.clear()
                htmlInProgress.set(false)
            }
        }))
    }

    // True while reports have to be held back until the user-consumed event arrives.
    open fun canSend(): Boolean {
        return ducEnabled.get() && !userConsumed.get()
    }

    /**
     * Prefers the provider's ad tag, which needs no JavaScript; without a tag, live WebView or
     * provider, y still runs so the chain continues without a tag.
     */
    fun fetchTag(@Nullable reference: WeakReference<WebView>?, @NonNull y: AdTask) {
        val data = reportData
        if (data != null && TextUtils.isEmpty(data.getTag())) {
            val provider = adView
            val tag = if (provider != null) provider.getAdTag() else ""
            if (!TextUtils.isEmpty(tag)) {
                reportData!!.setTag(tag)
                TaskExecutor.getInstance().execute(y)
                return
            }
            if (reference != null && reference.get() != null && adView != null) {
                synchronized(tagCallbacks) {
                    if (tagInProgress.get()) {
                        tagCallbacks.add(y)
                        return
                    }
                    tagInProgress.set(true)
                }
                ClassUtils.postToMainThread { evaluateTag(reference, y) }
                return
            }
            TaskExecutor.getInstance().execute(y)
            return
        }
        TaskExecutor.getInstance().execute(y)
    }

    /**
     * Clears only the impression, request and stop flags; started, queued reports and reportData
     * are kept.
     */
    override fun resetState() {
        impressionSent.set(false)
        reportRequested.set(false)
        stopped.set(false)
    }

    /**
     * INVISIBLE keeps the banner's layout space, which restoreBannerVisibility relies on when it
     * checks for INVISIBLE.
     */
    private fun hideBanner() {
        adView?.getViewGroup()?.let {
            it.visibility = View.INVISIBLE
        }
    }

    /**
     * Copies tag, last tag, HTML and URL from source (reportData or its enriched result) into
     * reportData before building requests; an impression sends reportData itself, while a block
     * sends one request per rule, so an empty rule list sends nothing. If a request throws
     * JSONException it is logged and y is not executed.
     */
    fun sendReports(@Nullable reference: WeakReference<WebView>?, @NonNull list: List<BlockRule>, isFinal: Boolean, isImpression: Boolean, source: AdDataSink?, @Nullable y: AdTask?) {
        if (reference != null && reference.get() != null && adView != null) {
            val data = reportData
            if (data != null) {
                data.setTag(source!!.getTag())
                reportData!!.setLastTag(source.getLastTag())
                reportData!!.setHtml(source.getHtml())
                reportData!!.setUrl(source.getUrl())
                try {
                    if (isImpression) {
                        sendImpressionRequest(isFinal, isImpression, reportData)
                    } else {
                        for (rule in list) {
                            val current = reportData!!
                            // Each rule is set on a separate AdDataSink built from current rather
                            // than on reportData, so one request's rule does not appear in the
                            // next.
                            val copy = AdDataSink(current, current.getAdType())
                            copy.setBlockRule(rule)
                            sendImpressionRequest(isFinal, isImpression, copy)
                        }
                    }
                    TaskExecutor.getInstance().execute(y)
                } catch (e: JSONException) {
                    Logger2.logException(e)
                }
                return
            }
        }
        TaskExecutor.getInstance().execute(y)
    }

    open fun attachAdView(@NonNull provider: AdNetworkDataProvider) {
        adView = provider
    }

    override fun registerStopListener(@NonNull stopListener: SessionStopListener) {
        this.stopListener = stopListener
    }

    /**
     * Checks the WebView again on the main thread because it may have been collected between
     * posting and running.
     */
    private fun clearIfAlive(reference: WeakReference<WebView>?, y: AdTask?) {
        if (reference != null && reference.get() != null) {
            clearWebView(reference, y)
            return
        }
        TaskExecutor.getInstance().execute(y)
    }

    /**
     * Interstitials fetch HTML and tag first and send the impression only after the tag step;
     * other formats send the impression at once and fetch HTML and tag afterwards only when
     * extraReportsEnabled is set.
     */
    override fun onPageLoaded(@Nullable reference: WeakReference<WebView>?, @Nullable url: String?) {
        if (started.get()) {
            return
        }
        started.set(true)
        if (!TextUtils.isEmpty(url)) {
            reportData!!.setUrl(url)
        }
        if (isInterstitial) {
            fetchHtml(reference, AdTask { })
            fetchTag(reference, AdTask { onImpression(reference) })
        } else {
            onImpression(reference)
            if (extraReportsEnabled.get()) {
                fetchHtml(reference, AdTask { })
                fetchTag(reference, AdTask { })
            }
        }
    }

    /**
     * Replaces reportData with a new AdDataSink built from the current one.
     */
    override fun onFullSessionScan() {
        reportData = AdDataSink(reportData)
    }

    /**
     * Stats go on an AdDataSink built from reportData with prepareStats applied, and the response
     * is ignored.
     */
    fun sendPerformance(@Nullable reference: WeakReference<WebView>?) {
        TaskExecutor.getInstance().execute(AdTask {
            if (reference != null && reference.get() != null && adView != null) {
                val current = reportData!!
                val copy = AdDataSink(current, current.getAdType())
                copy.prepareStats()
                val request = StatsRequest(copy, ReportResponse::class.java, EventBinder<ReportResponse> { _, _, _ -> })
                AdRequestManager.getInstance().sendAsync(request)
            }
        })
    }

    /**
     * Example: with "duc" off, canSend is false, so the queue is flushed at once; with "duc" on
     * and no user-consumed event yet, the queue waits for onUserConsumed.
     */
    override fun onResultReceived(@NonNull result: ResultValue<String>) {
        reportData?.setUserConsumedData(result.getValue())
        readyToSend.set(true)
        if (canSend()) {
            return
        }
        flushPendingReports()
    }

    /**
     * reportData is read inside the innermost task, so processDetection gets the sink after the
     * URL and tag steps have updated it; final results hide the banner first.
     */
    override fun onDetectionComplete(@Nullable reference: WeakReference<WebView>?, @NonNull list: List<BlockRule>, isFinal: Boolean, isImpression: Boolean, @Nullable y: AdTask?) {
        if (reference != null && reference.get() != null) {
            if (isFinal) {
                hideBannerIfNeeded()
            }
            fetchUrl(reference, AdTask {
                fetchTag(reference, AdTask {
                    processDetection(reference, list, isFinal, isImpression, reportData, y)
                })
            })
            return
        }
        TaskExecutor.getInstance().execute(y)
    }

    /**
     * Impression reports skip the HTML fetch; block reports fetch HTML first and continue in
     * enrichAndSend.
     */
    fun processDetection(@Nullable reference: WeakReference<WebView>?, @NonNull list: List<BlockRule>, isFinal: Boolean, isImpression: Boolean, source: AdDataSink?, @Nullable y: AdTask?) {
        if (isImpression) {
            val enricher = reportSender
            if (enricher != null) {
                enricher.enrich(source!!, DataEnricherCallback { enriched ->
                    sendReports(reference, list, isFinal, isImpression, enriched, y)
                })
            } else {
                sendReports(reference, list, isFinal, isImpression, source, y)
            }
            return
        }
        fetchHtml(reference, AdTask { enrichAndSend(source, reference, list, isFinal, isImpression, y) })
    }

    /**
     * Copies the HTML fetched into reportData onto source before enrichment, so the block report
     * carries it.
     */
    private fun enrichAndSend(source: AdDataSink?, reference: WeakReference<WebView>?, list: List<BlockRule>, isFinal: Boolean, isImpression: Boolean, y: AdTask?) {
        val data = reportData
        if (data != null) {
            source!!.setHtml(data.getHtml())
        }
        val enricher = reportSender
        if (enricher != null) {
            enricher.enrich(source!!, DataEnricherCallback { enriched ->
                sendReportsAndFinish(reference, list, isFinal, isImpression, y, enriched)
            })
        } else {
            sendReports(reference, list, isFinal, isImpression, source, AdTask {
                if (isFinal) {
                    stopSession(reference, y)
                    restoreBannerVisibility()
                }
            })
        }
    }

    /**
     * Always ends by executing y, on every branch; non-banners tell the provider the session
     * stopped, and banners have their WebView cleared on the main thread.
     */
    fun stopSession(@Nullable reference: WeakReference<WebView>?, @Nullable y: AdTask?) {
        if (stopped.get()) {
            TaskExecutor.getInstance().execute(y)
            return
        }
        stopped.set(true)
        stopListener?.onStop()
        if (adFormat != AdFormat.BANNER) {
            adView?.onSessionStopped()
            TaskExecutor.getInstance().execute(y)
            return
        }
        if (reference != null && reference.get() != null) {
            ClassUtils.postToMainThread { clearIfAlive(reference, y) }
            return
        }
        TaskExecutor.getInstance().execute(y)
    }

    /**
     * For final results the session is stopped and the banner's visibility restored after the
     * reports are handed off.
     */
    private fun sendReportsAndFinish(reference: WeakReference<WebView>?, list: List<BlockRule>, isFinal: Boolean, isImpression: Boolean, y: AdTask?, source: AdDataSink?) {
        sendReports(reference, list, isFinal, isImpression, source, AdTask {
            if (isFinal) {
                stopSession(reference, y)
                restoreBannerVisibility()
            }
        })
    }

    /**
     * Passes isFinal true and isImpression false, so this path later stops the session itself.
     */
    override fun onBlocked(@Nullable reference: WeakReference<WebView>?, @NonNull list: List<BlockRule>, @NonNull y: AdTask) {
        reportRequested.set(true)
        // A block can come before the impression has filled the report's ad data (creative id, sdk).
        fillReportData(reference)
        onDetectionComplete(reference, list, true, false, y)
    }

    /**
     * Example: "duc" on and no user-consumed event yet means queued; "duc" off, no result yet and
     * isFinal false means queued; isFinal true with "duc" off means sent at once.
     */
    @Throws(JSONException::class)
    fun sendImpressionRequest(isFinal: Boolean, isImpression: Boolean, source: AdDataSink?) {
        val request = ReportUploader(isFinal, isImpression, true, source!!, ReportResponse::class.java, EventBinder<ReportResponse> { _, _, _ -> })
        if (canSend()) {
            pendingReports.add(request)
            return
        }
        if (!readyToSend.get() && !isFinal) {
            pendingReports.add(request)
            return
        }
        AdRequestManager.getInstance().sendAsync(request)
    }

    /**
     * Needs a non-null reportData.
     */
    override fun setImpressionReportData() {
        reportData!!.markAsImpression()
    }

    /**
     * Unlike sendImpressionRequest, it is held back only by canSend, not by readyToSend.
     */
    @Throws(JSONException::class)
    fun sendParamsRequest(source: AdDataSink?) {
        val request = InitRequest(source!!, ReportResponse::class.java, EventBinder<ReportResponse> { _, _, _ -> })
        if (canSend()) {
            pendingReports.add(request)
            return
        }
        AdRequestManager.getInstance().sendAsync(request)
    }

    /**
     * Without a session, y still runs; an empty JavaScript result falls back to the WebView's own
     * getUrl().
     */
    private fun onUrlReceived(y: AdTask, reference: WeakReference<WebView>, url: String?) {
        if (reportData == null) {
            TaskExecutor.getInstance().execute(y)
            return
        }
        if (!TextUtils.isEmpty(url)) {
            reportData!!.setUrl(url)
        } else {
            reportData!!.setUrl(reference.get()!!.url)
        }
        TaskExecutor.getInstance().execute(y)
    }

    /**
     * Must run on the main thread; it loads an empty page that defines a stub function of that
     * name returning null, then continues with y.
     */
    open fun clearWebView(reference: WeakReference<WebView>, y: AdTask?) {
        reference.get()!!.loadDataWithBaseURL("about:blank", "<!doctype HTML><html><head><script>function AFMA_updateActiveView() { return null; }</script></head><body></body></html>", "text/html", "UTF-8", null)
        TaskExecutor.getInstance().execute(y)
    }

    /**
     * Skipped after onBlocked, whose final report path stops the session itself.
     */
    override fun onAdFinished(@Nullable reference: WeakReference<WebView>?) {
        if (reportRequested.get()) {
            return
        }
        stopSession(reference, null)
    }

    /**
     * With an enricher, the enriched data is copied into reportData before ReportRequest is built,
     * and exceptions in that callback are logged; reportData must be non-null.
     */
    override fun sendImpression(time: Long) {
        val enricher = reportSender
        if (enricher != null) {
            enricher.enrich(reportData!!, DataEnricherCallback { enriched ->
                try {
                    reportData!!.setEnrichedData(enriched.getEnrichedData())
                    AdRequestManager.getInstance().sendAsync(ReportRequest(time, reportData!!))
                } catch (e: Exception) {
                    Logger2.logException(e)
                }
            })
        } else {
            AdRequestManager.getInstance().sendAsync(ReportRequest(time, reportData!!))
        }
    }

    /**
     * Does nothing after release, when reportData is null.
     */
    override fun reportUrl(@Nullable url: String?) {
        val data = reportData ?: return
        data.setEventUrl(url)
        AdRequestManager.getInstance().sendAsync(EventPostRequest(data, ReportResponse::class.java, null))
    }

    /**
     * Flushes only if onResultReceived has already set readyToSend; otherwise that call does the
     * flush, because canSend is now false.
     */
    open fun onUserConsumed(@Nullable event: Any?): Unit {
        userConsumed.set(true)
        if (readyToSend.get()) {
            flushPendingReports()
        }
        return Unit
    }

    override fun release() {
        // Queued requests are sent only when canSend is false; otherwise the clear at the end
        // drops them.
        if (pendingReports.size() > 0 && !canSend()) {
            flushPendingReports()
        }
        stopListener = null
        adView = null
        impressionSent.set(false)
        reportRequested.set(false)
        reportData = null
        reportSender = null
        started.set(false)
        // Unsubscribes before dropping the reference, because the event bus needs the same
        // subscriber object.
        SdkState.eventBus.unsubscribe(userConsumedSubscriber)
        userConsumedSubscriber = null
        if (eventDispatcher != null) {
            eventDispatcher = null
        }
        pendingReports.clear()
    }
}
