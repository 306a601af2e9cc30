/*
 * Runs the SDK end to end under Robolectric against a local HTTPS server. Each test starts the
 * server with a chosen config and points the SDK at it through a system property and the default
 * SSL socket factory. It then calls initialize and waits for the listener's outcome, and checks
 * what the server received and the SDK's state. setUp drops the SDK's singletons and start flags
 * before each test, and tearDown stops services and the server. The later tests feed pages,
 * WebViews and bus events into the blocking, reporting, force-close and abnormal-ad paths. That
 * work runs asynchronously, so they poll with waitUntil for server requests or database rows.
 */
package p.haeg.adcore

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.appharbr.sdk.configuration.AHSdkConfiguration
import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AdStateResult
import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.engine.InitializationFailureReason
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.features.abnormalads.AbNormalAd
import com.appharbr.sdk.engine.listeners.OnAppHarbrInitializationCompleteListener
import com.appharbr.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd
import android.webkit.WebView
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import java.lang.ref.WeakReference
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder
import android.os.Handler
import android.webkit.ValueCallback
import android.widget.FrameLayout
import p.haeg.adcore.server.SdkServerStandIn

@RunWith(RobolectricTestRunner::class)
class AppHarbrTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: SdkServerStandIn
    /**
     * Stays null until the listener fires, then holds "success" or the
     * InitializationFailureReason. initialize waits on it, so a test that initializes a second
     * time must set it back to null first.
     */
    private var outcome: Any? = null

    private val listener = object : OnAppHarbrInitializationCompleteListener {
        override fun onSuccess() { outcome = "success" }
        override fun onFailure(reason: InitializationFailureReason) { outcome = reason }
    }

    /**
     * Builds the config the server answers with. forceCloseSeconds lands under "f"."fcs"."mt",
     * which the first test reads back as an interstitial time limit of 20. holdReports lands under
     * "duc", which the held-reports test needs.
     */
    private fun sdkConfig(forceCloseSeconds: Int, holdReports: Boolean = false) = JSONObject()
        .put("f", JSONObject().put("aps", JSONObject().put("e", true)).put("fcs", JSONObject().put("e", true).put("mt", forceCloseSeconds))
            .put("ana", JSONObject().put("e", true).put("mna", 2)))
        .put("w_s", JSONObject().put("c", JSONObject().put("level", 2)))
        .put("rates", JSONObject())
        .put("adSdks", JSONObject()).put("mediations", JSONObject())
        .put("delay_time", 259200000L).put("b_delay_time", 3600000L)
        .put("apiUrl", "//gw.example/api/").put("initEndpoint", "init").put("reportEndpoint", "report")
        .put("statsEndpoint", "stats").put("evEndpoint", "event").put("dbgEndpoint", "debug")
        .put("impSampleRate", 1.0).put("statRate", 1.0).put("duc", holdReports)

    /**
     * The block list gives bad.example 1, watch.example 2 and quiet.example 3. The tests show 1
     * blocking and reporting, 2 reporting only, and 3 blanking without a report. The wrapper
     * template's #{cfg} is filled in by the SDK. A key missing from activeKeys is refused, as
     * inactiveKeyStopsTheSdk does with setOf("other").
     */
    private fun startServer(activeKeys: Set<String> = setOf("key-1"), forceCloseSeconds: Int = 20, holdReports: Boolean = false) {
        server = SdkServerStandIn(sdkConfig(forceCloseSeconds, holdReports).toString(), "window.cfg=#{cfg};", "{\"domains\":{\"bad.example\":1,\"watch.example\":2,\"quiet.example\":3}}", activeKeys)
        // Both must be set before initialize, or the SDK's HTTPS calls would not reach this
        // server.
        System.setProperty("appharbr.endpoint", server.baseUrl())
        HttpsURLConnection.setDefaultSSLSocketFactory(server.sslSocketFactory())
    }

    /**
     * Also called in the middle of a test to model the app's next start. Only in-memory instances
     * and flags are reset: what was written to prefs, files and the database stays, and the crash
     * and abnormal-ads tests rely on that.
     */
    @Before
    fun setUp() {
        // The SDK's objects outlive one test in this JVM: each test starts it from scratch.
        PrefsStore.instance = null
        AdDatabase.instance = null
        AbNormalAdStore.instance = null
        // PrefsStore is recreated right away, since later steps, such as
        // savedConfigIsUsedWhenTheServerFails, read it before initialize.
        PrefsStore.getOrCreate(app)
        SdkSettings.apiKey = "key-1"
        SdkState.getSdkStarted().set(false)
        SdkState.getInitInProgress().set(false)
        SdkState.getSdkInitialized().set(false)
    }

    @After
    fun tearDown() {
        cancelServices()
        // isInitialized guards a test that ends before startServer ran.
        if (::server.isInitialized) server.stop()
        // Cleared so the next test's startServer sets its own endpoint.
        System.clearProperty("appharbr.endpoint")
    }

    private fun initialize(key: String = "key-1") {
        // withMuteAd(true) is why the wrapper script in the first test carries "autoMute":true.
        // waitUntil returns on success or on failure alike.
        AppHarbr.initialize(app, AHSdkConfiguration.Builder(key).withMuteAd(true).build(), listener)
        waitUntil { outcome != null }
    }


    /**
     * Follows one fetch of /api/sdk_config/android through the SDK. The body is saved under
     * GEFiles/sdk_c.json, mt 20 becomes the interstitial limit of 20, and bad.example reads 1 from
     * the block list. The template "window.cfg=#{cfg};" becomes the w_s.c object of level 2 plus
     * debug false and autoMute true.
     */
    @Test
    fun initFetchesAndAppliesTheServersConfig() {
        startServer()
        initialize()

        assertEquals("success", outcome)
        assertEquals(1, server.received("/api/sdk_config/android").size)
        assertTrue(File(app.filesDir, "GEFiles/sdk_c.json").readText().contains("\"mt\":20"))
        assertEquals(20L, AdNetworkRegistry.getInstance().getInterstitialTimeLimit())
        assertEquals(1, RemoteConfig.blockListConfig.domains.optInt("bad.example"))
        // The wrapper script is built after the start completes, so it is polled rather than read
        // at once.
        waitUntil { RemoteConfig.settings.getWrapperScript()?.contains("\"autoMute\":true") == true }
        assertEquals("window.cfg={\"level\":2,\"debug\":false,\"autoMute\":true};", RemoteConfig.settings.getWrapperScript())
        // The start summary is posted to the event endpoint with the SDK's key.
        waitUntil { server.received("/api/event").any { it.fields["lvl"] == "PIMP" } }
        val event = server.received("/api/event").first { it.fields["lvl"] == "PIMP" }.fields
        assertEquals("key-1", event["key"])
        assertTrue(event["desc"]!!.contains("Interstitial Ad Time Limit: featureFlag 20"))
    }

    @Test
    fun inactiveKeyStopsTheSdk() {
        // key-1 is not in the active set: the SDK fetches /key-1/config.json once and then fails
        // with INTERNAL_ERROR.
        startServer(activeKeys = setOf("other"))
        initialize()

        assertEquals(InitializationFailureReason.INTERNAL_ERROR, outcome)
        assertEquals(1, server.received("/key-1/config.json").size)
    }

    @Test
    fun savedConfigIsUsedWhenTheServerFails() {
        // A config with mt 45 is saved as if an earlier run had downloaded it.
        PrefsStore.getInstance().markFileDownloaded("sdk_c.json", sdkConfig(45).toString(), "ge_sdk_c_exist", "sdk_c_last_update")
        // With its last update at 0, the saved copy is as old as it can be, and the test sees one
        // fetch attempt.
        PrefsStore.getInstance().putLong("sdk_c_last_update", 0L)
        startServer()
        // The single fetch gets a 500, so the limit of 45 from the saved copy is used, not the
        // server's 20.
        server.failNext("/api/sdk_config/android", 500, 1)
        initialize()

        assertEquals("success", outcome)
        assertEquals(1, server.received("/api/sdk_config/android").size)
        assertEquals(45L, AdNetworkRegistry.getInstance().getInterstitialTimeLimit())
    }

    @Test
    fun configIsNotFetchedWhileTheAppIsInTheBackground() {
        val activityManager = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The process of this pid is reported as cached, a background importance. The start still
        // succeeds, but the config is never requested.
        shadowOf(activityManager).setProcesses(listOf(ActivityManager.RunningAppProcessInfo().apply {
            processName = app.packageName
            importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
            pid = android.os.Process.myPid()
        }))
        startServer()
        initialize()

        assertEquals("success", outcome)
        assertTrue(server.received("/api/sdk_config/android").isEmpty())
    }

    @Test
    fun failedRequestIsSentAgainUntilItsRetriesAreSpent() {
        startServer()
        initialize()
        // The queue is shared and static, so it is emptied for the size checks to count only this
        // test's requests.
        AdRequestManager.pendingRequests.clear()
        val manager = AdRequestManager.getInstance()
        // One 500 leaves the request queued, size 1. The flush after it sends it again, and it is
        // dropped once the second POST gets through.
        server.failNext("/api/debug", 500, 1)
        manager.sendSync(DebugReportRequest(AdDataSink("s", null), ReportResponse::class.java, null))
        assertEquals(1, AdRequestManager.pendingRequests.size)
        // Flushed as at the end of a start: sent again, and dropped from the queue once it is through.
        manager.flushPending()
        waitUntil { server.received("/api/debug").size == 2 && AdRequestManager.pendingRequests.isEmpty() }

        // With ten failures ahead, none of the four sends of the same request gets through. The
        // queue is expected to hold exactly MAX_RETRIES entries of it.
        server.failNext("/api/debug", 500, 10)
        val failing = DebugReportRequest(AdDataSink("s", null), ReportResponse::class.java, null)
        repeat(4) { manager.sendSync(failing) }
        assertEquals(BaseRequest.MAX_RETRIES, AdRequestManager.pendingRequests.size)
    }

    @Test
    fun reportIsPostedAndOneTooLargeIsAnnouncedInstead() {
        startServer()
        initialize()
        val results = mutableListOf<FetchResult>()
        // The callback records each FetchResult in order, so the list shows how each upload ended.
        fun upload(desc: String) = AdRequestManager.getInstance().sendSync(ReportUploader(true, true, true,
            AdDataSink("s", null).apply { setMessageDesc(desc); adUnitId = "unit-7" }, ReportResponse::class.java) { r, _, _ -> results.add(r) })

        upload("small")
        assertEquals("unit-7", server.received("/api/report").single().fields["uid"])
        // A 600,000-character description fails with FAILURE and never reaches /api/report.
        // Instead an event titled entity_too_large goes out, still carrying uid unit-7.
        upload("x".repeat(600_000))
        assertEquals(listOf(FetchResult.SUCCESS, FetchResult.FAILURE), results)
        assertEquals(1, server.received("/api/report").size)
        waitUntil { server.received("/api/event").any { it.fields["title"] == "entity_too_large" } }
        assertEquals("unit-7", server.received("/api/event").first { it.fields["title"] == "entity_too_large" }.fields["uid"])
    }

    @Test
    fun sdkCrashIsKeptAndSentAtTheNextStart() {
        val original = Thread.getDefaultUncaughtExceptionHandler()
        try {
            startServer()
            initialize()
            // The SDK installs its handler during the start, after the listener may already have
            // fired, so the test polls for it.
            waitUntil { Thread.getDefaultUncaughtExceptionHandler() is SdkExceptionHandler }
            // Calling the handler directly records the crash without ending the test thread.
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        } finally {
            // The original handler is put back, so later tests do not run through the SDK's
            // handler.
            Thread.setDefaultUncaughtExceptionHandler(original)
        }
        // The next start of the SDK sends what the crash left in prefs.
        outcome = null
        setUp()
        initialize()

        waitUntil { server.received("/api/event").any { it.fields["title"] == "crash" } }
        assertTrue(server.received("/api/event").first { it.fields["title"] == "crash" }.fields["desc"]!!.contains("boom"))
    }

    @Test
    fun anrOfTheLastRunThroughTheSdkIsReported() {
        // The main thread's block holds a frame in p.haeg.adcore, which is what makes the ANR
        // count as the SDK's. The "other" thread that follows must be cut off.
        val trace = "----- pid 42 -----\n\"main\" prio=5 tid=1 Blocked\n  | group=\"main\" (sCount=1)\n" +
            "  at p.haeg.adcore.AdCache.get(AdCache.java:10)\n  at android.os.Looper.loop(Looper.java:1)\n\n\"other\" tid=2\n"
        val activityManager = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Robolectric's exit history now shows an ANR of pid 42 with this trace.
        shadowOf(activityManager).addApplicationExitInfo(ApplicationExitInfoBuilder.newBuilder()
            .setReason(android.app.ApplicationExitInfo.REASON_ANR).setPid(42).setTraceInputStream(trace.byteInputStream()).build())
        startServer()
        initialize()

        waitUntil { server.received("/api/event").any { it.fields["lvl"] == "SDK_ANR" } }
        val desc = server.received("/api/event").first { it.fields["lvl"] == "SDK_ANR" }.fields["desc"]!!
        // The description runs from the main thread's header line up to a closing "ProcessId = 42"
        // line.
        assertTrue(desc.startsWith("\"main\" prio=5 tid=1 Blocked") && desc.endsWith("ProcessId = 42\n"))
        assertTrue(desc.contains("p.haeg.adcore.AdCache.get") && !desc.contains("\"other\""))

        // The app's next process starts with the flag clear and the same ANR in the exit history: it is not delivered again.
        (AnrDetector::class.java.getDeclaredField("anrReported").apply { isAccessible = true }.get(null) as AtomicBoolean).set(false)
        val delivered = mutableListOf<String>()
        // With Dispatchers.Unconfined, the monitor runs inline, so delivered is final when the
        // next line checks it.
        AnrDetector.startMonitoring(app, Dispatchers.Unconfined) { _, type -> delivered += type }
        assertEquals(emptyList<String>(), delivered)
    }

    @Test
    fun abnormalAdsOfAnEarlierSessionAreUploadedUpToTheCreativesLimit() {
        startServer()
        initialize()
        // Stored as an earlier session left them: the count of one creative starts at -1 and may reach its limit of 2.
        val shown = System.currentTimeMillis() - 60_000
        repeat(4) { i ->
            AbNormalAdStore.getInstance().storeAd(AbNormalAd("earlier-session").apply {
                imp_id = "imp-$i"; creative_id = "crid-7"; unit_id = "unit-1"; ad_format = 2; display_time = shown + i
            })
        }
        // The next start uploads them in one batch and deletes them once the server took them.
        outcome = null
        setUp()
        initialize()

        // The test waits for both the upload and the deletion, since the rows go only after the
        // server took them.
        waitUntil { server.received("/api/v2/sdkabn").isNotEmpty() && AbNormalAdStore.getInstance().loadAds().second.isEmpty() }
        val upload = server.received("/api/v2/sdkabn").single().fields
        assertEquals("key-1", upload["key"])
        assertEquals(WebView(app).settings.userAgentString, upload["ua"])
        val ads = org.json.JSONArray(upload["abnormal_ads"])
        // Of four ads of one creative, only the first three go up. The third carries
        // number_of_seen 2, the creative's limit.
        assertEquals(listOf("imp-0", "imp-1", "imp-2"), (0 until ads.length()).map { ads.getJSONObject(it).getString("imp_id") })
        // Each carries its creative's count as the upload reads it.
        assertEquals(2, ads.getJSONObject(2).getInt("number_of_seen"))
    }

    @Test
    fun fullScreenAdIsClosedAfterItsLimitUnlessItClosesFirst() {
        startServer(forceCloseSeconds = 1)
        // The config and the builder both put the limit at 1 second, so an ad left open is closed
        // about a second after it shows.
        AppHarbr.initialize(app, AHSdkConfiguration.Builder("key-1").withInterstitialAdTimeLimit(1).build(), listener)
        waitUntil { outcome != null }
        // Each ad gets its own bus and feature. createSubscriptions must run before
        // getSubscriptions, whose result is asserted non-null. The Activity's class name is passed
        // as the ad activity to watch, so the Robolectric activity qualifies.
        fun showAd(closeFirst: Boolean): Pair<android.app.Activity, () -> Any?> {
            val bus = EventBus(AdScopeProvider.createScope())
            val feature = ForceCloseFeature(bus, AdSdk.ADMOB, AdFormat.INTERSTITIAL, false, listOf(android.app.Activity::class.java.name))
                .tryCreate() as LifecycleFeature
            feature.createSubscriptions()
            bus.subscribe(feature.getSubscriptions()!!)
            var exceeded: Any? = null
            bus.subscribe<Any>(AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION) { exceeded = it }
            val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
            bus.publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)
            if (closeFirst) bus.publish(AdEvent.ON_AD_CLOSED, null)
            // A getter is returned because the exceeded value is set later, on the feature's
            // timer.
            return activity to { exceeded }
        }
        val (closedByUser, closedExceeded) = showAd(closeFirst = true)
        val (overLong, exceeded) = showAd(closeFirst = false)

        // The ad left open is finished, and the event carries 1L, its limit in seconds.
        waitUntil { overLong.isFinishing && exceeded() == 1L }
        // The sleep and the looper drain let any late finish of the first ad run before the check
        // that it never came.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!closedByUser.isFinishing && closedExceeded() == null)
    }

    /**
     * Each call to onAdBlocked adds its reason set, so the list size counts the blocks.
     */
    private fun blocker(blocked: MutableList<Set<AdBlockReason>>, format: AdFormat = AdFormat.INTERSTITIAL) = AdCallbackTarget(object : AdBlockCallback {
        override fun onAdBlocked(wvRef: WeakReference<WebView>, reasons: Set<AdBlockReason>) { blocked.add(reasons) }
    }, format, null, null, false)

    /** The row the abnormal-ads store keeps for a creative of this session (loadAds reads earlier sessions only). */
    private fun abnormalRow(cid: String): Map<String, String?>? = synchronized(AdDatabase.dbLock) {
        // Reads under AdDatabase.dbLock. Each column comes back as a string, so callers compare
        // with "1" and "0". No row for the cid gives null.
        PrefsStore.getHelper().readableDatabase.use { db ->
            db.rawQuery("SELECT * FROM abnormal_table WHERE cid = ?", arrayOf(cid)).use { c ->
                if (!c.moveToFirst()) null else c.columnNames.associateWith { c.getString(c.getColumnIndexOrThrow(it)) }
            }
        }
    }

    @Test
    fun adLoadingABlockedDomainIsBlankedAndReported() {
        startServer()
        initialize()
        val blocked = mutableListOf<Set<AdBlockReason>>()
        val target = blocker(blocked)
        val webView = WebView(app)
        // Robolectric's WebView runs no script: the page's answer to window.getEntries() is handed to the SDK's callback.
        target.reportRawEntries(WeakReference(webView), """[{"url":"https://cdn.fine.example/a.js"},{"url":"https://ads.bad.example/x.js","type":"script"}]""")

        // Both the report and the blanking are asynchronous, hence the wait on both.
        waitUntil { server.received("/api/report").isNotEmpty() && shadowOf(webView).lastLoadedUrl != null }
        assertEquals(AdStateResult.BLOCKED, target.getState())
        assertEquals(listOf(setOf(AdBlockReason.BLOCKED_DOMAIN)), blocked)
        assertEquals("about:blank", shadowOf(webView).lastLoadedUrl)
        val report = server.received("/api/report").single().fields
        // Only ads.bad.example matches bad.example. The fine URL causes neither a block nor a
        // report, so there is one report, naming the bad URL.
        assertEquals("BLOCK_AND_SEND" to "https://ads.bad.example/x.js", report["title"] to report["desc"])
    }

    @Test
    fun reportOnlyAndBlockOnlyRulesAndUrlsJudgedOnce() {
        startServer()
        initialize()
        val blocked = mutableListOf<Set<AdBlockReason>>()
        val target = blocker(blocked)
        val watched = WebView(app)
        target.reportUrls(WeakReference(watched), setOf("https://watch.example/t.gif"))
        waitUntil { server.received("/api/report").isNotEmpty() }
        // Reported, not blocked.
        assertEquals("REPORT_AND_SEND", server.received("/api/report").single().fields["title"])
        // A report-only rule leaves the state UNKNOWN and loads nothing into the WebView.
        assertEquals(AdStateResult.UNKNOWN, target.getState())
        assertNull(shadowOf(watched).lastLoadedUrl)
        // Blanked, with no report; and a URL already judged is not judged again.
        val quiet = WebView(app)
        // The watch.example URL comes again, but, already judged, it brings no second report. The
        // quiet.example URL blanks the page.
        target.reportUrls(WeakReference(quiet), setOf("https://cdn.quiet.example/v.mp4", "https://watch.example/t.gif"))
        waitUntil { shadowOf(quiet).lastLoadedUrl == "about:blank" }
        // The sleep gives any stray report time to arrive before the count.
        Thread.sleep(300)
        assertEquals(1, server.received("/api/report").size)
        assertTrue(blocked.isEmpty())
    }

    /** An ad page: Robolectric's WebView runs no script, so each script the SDK evaluates gets this page's answer through the SDK's own callback. */
    private class AdPage(context: Context, val answers: MutableMap<String, String>) : WebView(context) {
        val evaluated = mutableListOf<String>()
        override fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?) {
            evaluated.add(script)
            // Keys are matched as prefixes of the script, first match first, in the map's
            // insertion order. An unmatched script gets the string "null". The answer is posted to
            // the main looper, so it comes later, as from a real page.
            val answer = answers.entries.firstOrNull { script.startsWith(it.key) }?.value ?: "null"
            Handler(Looper.getMainLooper()).post { resultCallback?.onReceiveValue(answer) }
        }
    }

    /**
     * Its creative id, unit id and tag are the values the server's requests are checked against. A
     * container is needed only where a WebView is looked up inside it.
     */
    private open class TestAd(private val container: android.view.ViewGroup? = null) : AbstractAdView() {
        override fun getViewGroup() = container
        override fun getCreativeId(webView: WebView?) = "crid-9"
        override fun getAdNetwork() = AdSdk.ADMOB
        override fun getAdType() = CreativeType.NORMAL
        override fun getAdTag() = "ad-tag"
        override fun getAdUnitId() = "unit-9"
    }

    /** A network's verifier as the network adapters build it; the ad holder it binds is the test's ad. */
    private class TestVerifier(params: AdNetworkParams, features: FeatureManager) : AdNetworkBase(params, features, false) {
        override fun bindAd(adObj: Any?, adWrapper: AdInfo) {
            // adObj and adWrapper are ignored: every load binds a TestAd with no container.
            ad = TestAd()
        }
    }

    @Test
    fun verifiedAdsSessionPostsParamsStatsAndReportsAndABadScriptBlocksItForThePublisher() {
        startServer()
        initialize()
        // The wrapper script must exist before attachWebView, since the page's first evaluated
        // script is that script, and its answer gives the location and entries.
        waitUntil { RemoteConfig.settings.getWrapperScript() != null }
        val bus = EventBus(AdScopeProvider.createScope())
        val adObject = Any()
        val told = mutableListOf<Pair<String?, List<AdBlockReason>>>()
        val screen = Robolectric.buildActivity(androidx.activity.ComponentActivity::class.java).setup().get()
        // The publisher callback records the unit id and reasons of each block. The lifecycle
        // observer ties the ad to a real activity's lifecycle.
        val params = AdNetworkParams(EventsBridge(), AdInfo(AdSdk.ADMOB, adObject, AdFormat.INTERSTITIAL, "unit-9"), adObject, bus,
            { _, unitId, _, reasons -> told.add(unitId to reasons!!.toList()) }, com.appharbr.sdk.engine.lifecycle.AdLifecycleObserver(adObject, screen.lifecycle))
        val verifier = TestVerifier(params, FeatureManager(FeaturesParams(bus, AdScopeProvider.createScope(), AdSdk.ADMOB, AdFormat.INTERSTITIAL)))
        // Load, display and then attach the page, the order in which a network's ad goes through
        // them.
        verifier.loadAd(adObject, params.mediatorExtraData, AdFormatType.INTERSTITIAL_AD_JSON, null)
        verifier.onAdDisplayed(adObject)
        val page = AdPage(app, mutableMapOf("window.cfg=" to """{"location":"https://ad.example/page","entries":[{"url":"https://cdn.fine.example/a.js"}]}""",
            "window.getHtml();" to """{"html":"<b>ad</b>"}""", "window.getTiming();" to """{"cr":0.5,"pt":{"load":120}}""", "window.getEntries();" to "[]"))
        verifier.blocker.attachWebView(page)

        waitUntil { server.received("/api/init").isNotEmpty() && server.received("/api/stats").isNotEmpty() }
        val params0 = server.received("/api/init").single().fields
        assertEquals(listOf("crid-9", "https://ad.example/page", "ad-tag"), listOf(params0["cid"], params0["url"], params0["tag"]))
        // The stats carry cr 0.5 from the page's getTiming answer, with no html.
        assertEquals("0.5" to null, server.received("/api/stats").single().fields.let { it["cr"] to it["html"] })
        // The page loads a script of a blocked domain: the next poll of its entries blocks the ad, reports it with the
        // page's html and tells the publisher.
        page.answers["window.getEntries();"] = """[{"url":"https://ads.bad.example/x.js","type":"script"}]"""
        waitUntil { server.received("/api/report").isNotEmpty() && told.isNotEmpty() }
        val report = server.received("/api/report").single().fields
        // The report takes its html from the page's getHtml answer.
        assertEquals(listOf("BLOCK_AND_SEND", "https://ads.bad.example/x.js", "<b>ad</b>"), listOf(report["action"], report["burl"], report["html"]))
        assertEquals(listOf("unit-9" to listOf(AdBlockReason.BLOCKED_DOMAIN)), told)
        assertEquals(AdStateResult.BLOCKED, verifier.getAdState())
        // The abnormal-ads feature took the shown ad's impression from the session, and its block.
        waitUntil { abnormalRow("crid-9")?.get("blocked") == "1" }
        // The impression report waits for the session's end.
        verifier.release()
        waitUntil { server.received("/api/report").size == 2 }
        // The second report is the impression: it names crid-9 and has no action.
        assertEquals("crid-9" to null, server.received("/api/report")[1].fields.let { it["cid"] to it["action"] })
    }

    @Test
    fun fullScreenAdOverItsTimeIsToldToThePublisherAsForceClosedAndItsTimeReported() {
        startServer()
        initialize()
        val bus = EventBus(AdScopeProvider.createScope())
        val adObject = Any()
        val told = mutableListOf<List<AdBlockReason>>()
        // No lifecycle observer is passed here; only the bus event drives the force close.
        val params = AdNetworkParams(EventsBridge(), AdInfo(AdSdk.ADMOB, adObject, AdFormat.INTERSTITIAL, "unit-9"), adObject, bus, { _, _, _, r -> told.add(r!!.toList()) })
        val verifier = TestVerifier(params, FeatureManager(FeaturesParams(bus, AdScopeProvider.createScope(), AdSdk.ADMOB, AdFormat.INTERSTITIAL)))
        verifier.loadAd(adObject, params.mediatorExtraData, AdFormatType.INTERSTITIAL_AD_JSON, null)
        // 21L stands for the seconds the ad was shown; the report carries it as rts "21".
        bus.publish(AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION, 21L)

        waitUntil { told.isNotEmpty() && server.received("/api/report").isNotEmpty() }
        assertEquals(listOf(listOf(AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD)), told)
        assertEquals("21", server.received("/api/report").single().fields["rts"])
        verifier.release()
    }

    @Test
    fun bannersWebViewIsFoundInItsContainerAndTheUrlsItLoadsAreJudged() {
        startServer()
        initialize()
        val container = FrameLayout(app)
        val blocked = mutableListOf<Set<AdBlockReason>>()
        // Banner format, so the WebView is looked up in the ad's container once it appears.
        val target = blocker(blocked, AdFormat.BANNER)
        waitUntil { RemoteConfig.settings.getWrapperScript() != null }
        target.attach(TestAd(container), null)
        // The network adds its WebView after the banner is attached.
        val page = AdPage(app, mutableMapOf())
        container.addView(page)

        // Checked with no wait: adding the view to the container is enough for the script to have
        // been injected by this point.
        assertTrue(page.evaluated.first().startsWith("window.cfg="))
        // The SDK turns on JavaScript and DOM storage for the page it wraps.
        assertTrue(page.settings.javaScriptEnabled && page.settings.domStorageEnabled)
        // A resource the page loads reaches the blocker through the wrapped client.
        page.webViewClient.onLoadResource(page, "https://quiet.example/v.mp4")
        // quiet.example blanks the page.
        waitUntil { shadowOf(page).lastLoadedUrl == "about:blank" }
        target.release()
    }

    /** A network's ad object, its WebView two fields down. */
    private class NetworkAd(val content: Pair<WebView, Any?>)

    @Test
    fun adsWebViewIsFoundByReflectionAndGetsTheWrapperScript() {
        startServer()
        initialize()
        waitUntil { RemoteConfig.settings.getWrapperScript() != null }
        val page = AdPage(app, mutableMapOf())
        val target = blocker(mutableListOf())
        target.attach(TestAd(), null)
        val id = ReflectionId.ADMOB_INTERSTITIAL_OBJECT
        /**
         * A depth of 3 is enough for the search to reach the WebView inside NetworkAd's Pair.
         */
        WebViewExtractor().startExtraction(ExtractionRequest(AdScopeProvider.createScope(), id, NetworkAd(Pair(page, null)), 3, target, NetworkAd::class.java, "onAdDisplayed"))

        waitUntil { page.evaluated.isNotEmpty() }
        assertTrue(page.evaluated.first().startsWith("window.cfg="))
        target.release()
    }

    @Test
    fun abnormalAdIsTrackedThroughItsFeaturesAndABlockedAdsCloseIsNoClose() {
        startServer()
        initialize()
        // A banner yields no abnormal ad, so null is expected.
        assertNull(AbNormalAdReporter(AdFormat.BANNER).tryCreateAbNormalAd())
        val bus = EventBus(AdScopeProvider.createScope())
        val features = FeatureManager(FeaturesParams(bus, AdScopeProvider.createScope(), AdSdk.ADMOB, AdFormat.REWARDED))
        // ON_PARAMS_READY gives the feature the creative, format and SDK; the display that follows
        // stores the row.
        bus.publish(AdEvent.ON_PARAMS_READY, AdDataSink("s", null).apply { creativeId = "crid-r"; adFormat = AdFormat.REWARDED; sdk = AdSdk.ADMOB })
        bus.publish(AdEvent.ON_AD_DISPLAYED, null)
        waitUntil { abnormalRow("crid-r") != null }
        // Params and display may each have launched a store of the ad; the later one must land before the click's.
        Thread.sleep(300)
        bus.publish(AdEvent.ON_AD_CLICKED, null)
        waitUntil { abnormalRow("crid-r")?.get("clicks") == "1" }
        // A block sets blocked to 1. The close that follows must leave closed at 0, as the final
        // row shows.
        bus.publish(AdEvent.ON_AD_BLOCKED, arrayOf(AdBlockReason.BLOCKED_DOMAIN))
        waitUntil { abnormalRow("crid-r")?.get("blocked") == "1" }
        bus.publish(AdEvent.ON_AD_CLOSED, null)
        // Any write the close could cause is given time to land before the row is read.
        Thread.sleep(300)

        val row = abnormalRow("crid-r")!!
        // blocked_triggers holds the reason's id, and ab holds the SDK's id.
        assertEquals(listOf("0", "${AdBlockReason.BLOCKED_DOMAIN.id}", "${AdSdk.ADMOB.id}"), listOf(row["closed"], row["blocked_triggers"], row["ab"]))
        features.releaseFeatures()
    }

    @Test
    fun heldReportsGoOutOnceTheUserConsumedTheAdAndThePageAnswered() {
        // holdReports sets "duc" in the config, the setting under which the SDK holds back the
        // params request.
        startServer(holdReports = true)
        initialize()
        val session = AdWebViewReporter(AdFormat.INTERSTITIAL, EventBus(AdScopeProvider.createScope()), true, false, true)
        session.bindSession("session-2", TestAd(), null, null)
        session.reportData!!.creativeId = "crid-h"
        // The request is held rather than posted.
        session.sendParamsRequest(session.reportData)
        // ON_USER_CONSUMED goes on the SDK-wide bus, not the session's own bus.
        SdkState.eventBus.publish(AdEvent.ON_USER_CONSUMED, null)
        Thread.sleep(300)
        // Consumed, but the page's answer is still missing: the params stay held.
        assertTrue(server.received("/api/init").isEmpty())
        session.onResultReceived(ResultValue<String>().apply { add("consumed") })

        waitUntil { server.received("/api/init").isNotEmpty() }
        // The held params go out with the page's answer as ucd.
        assertEquals("crid-h" to "consumed", server.received("/api/init").single().fields.let { it["cid"] to it["ucd"] })
        session.release()
    }

    @Test
    fun interstitialWithoutAWrapperIsLeftToThePublishersCallback() {
        // initialize is never called here; the checks hold for an SDK that has not started.
        startServer()
        val ad = AHAdMobInterstitialAd()
        val callback = Any()

        // An INMOBI integration with an AdMob interstitial is not wrapped: null comes back and the
        // state stays UNKNOWN.
        assertNull(AppHarbr.addInterstitial(AdSdk.INMOBI, ad, callback, null))
        assertEquals(AdStateResult.UNKNOWN, AppHarbr.getInterstitialState(ad))
        AppHarbr.removeInterstitial(ad)
        // An integration that hands no load callback is refused.
        assertNull(AppHarbr.addInterstitial(AdSdk.ADMOB, ad, null, null))
        // An unknown native ad object gives UNKNOWN.
        assertEquals(AdStateResult.UNKNOWN, AppHarbr.shouldBlockNativeAd(AdSdk.ADMOB, Any()).adStateResult)
    }
}
