/*
 * Plays ads through the Vungle, Unity, Pangle and Mintegral SDK classes while AppHarbr watches
 * them. Each test shows a blocked ad and checks that its screen is closed or its page blanked,
 * that a report reaches the SdkServerStandIn, and that the publisher's callbacks still arrive in
 * order. setUp resets PrefsStore and the three SdkState flags, so AppHarbr.initialize in start()
 * runs from scratch every time. start() serves the adSdks config and a block list holding
 * bad.example over HTTPS, then waits until init has finished and the list is loaded. tearDown
 * cancels services, stops the server and clears the endpoint property.
 */
package p.haeg.adcore

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.appharbr.sdk.configuration.AHSdkConfiguration
import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AdStateResult
import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.engine.InitializationFailureReason
import com.appharbr.sdk.engine.listeners.AHListener
import com.appharbr.sdk.engine.listeners.OnAppHarbrInitializationCompleteListener
import com.appharbr.sdk.engine.mediators.vungle.interstitial.VungleInterstitialAd
import com.appharbr.sdk.engine.mediators.vungle.rewarded.VungleRewardedAd
import com.appharbr.sdk.engine.mediators.unity.interstitial.UnityInterstitialAd
import com.bytedance.sdk.openadsdk.activity.TTRewardVideoActivity
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds
import com.unity3d.services.ads.adunit.AdUnitActivity
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.Vungle
import com.vungle.warren.error.VungleException
import com.vungle.warren.model.Advertisement
import com.vungle.warren.ui.VungleActivity
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import p.haeg.adcore.server.SdkServerStandIn

/** Ads of each network, served by its SDK's stand-in, verified through AppHarbr against the SDK's server stand-in. */
@RunWith(RobolectricTestRunner::class)
class NetworkAdaptersTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private var server: SdkServerStandIn? = null
    /**
     * Holds "success" or the failure reason passed to the init listener; start() polls it for
     * non-null, so a failed init still ends the wait.
     */
    private var outcome: Any? = null

    /**
     * Unity config shared by interstitial and rewarded: the cid entry's regex pulls "cid=" and its
     * value out of the ad URL, giving crid-r2 for "...?cid=crid-r2&x=1".
     */
    private val unityFormat = JSONObject().put("obj", JSONObject().put("md", 3))
        .put("cid", JSONObject().put("key", "cid=").put("ml", 10).put("reg", "cid=[^&]+"))
    /**
     * Pangle rewarded reads the first entry of materialMeta, the creative_id inside its ext
     * string, and the video_url inside its video object; the material built in the Pangle test
     * follows this layout.
     */
    private val adSdks = JSONObject().put("unity", JSONObject().put("interstitial", unityFormat).put("rewarded", unityFormat))
        .put("pangle", JSONObject().put("rewarded", JSONObject()
            .put("data", JSONObject().put("key", "materialMeta").put("md", 2))
            .put("crid", JSONObject().put("key", "ext").put("reg", "creative_id"))
            .put("v_url", JSONObject().put("key", "video").put("reg", "video_url"))))

    private fun start() {
        val sdkConfig = JSONObject().put("adSdks", adSdks).put("apiUrl", "//gw.example/api/")
            .put("reportEndpoint", "report").put("evEndpoint", "event")
        // The block list JSON lists only bad.example, and init is accepted only for the key
        // "key-1", the one passed to the builder below.
        val standIn = SdkServerStandIn(sdkConfig.toString(), "window.cfg=#{cfg};", "{\"domains\":{\"bad.example\":1}}", setOf("key-1"))
        server = standIn
        System.setProperty("appharbr.endpoint", standIn.baseUrl())
        // The server is HTTPS, so connections must use its socket factory to accept its
        // certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(standIn.sslSocketFactory())
        AppHarbr.initialize(app, AHSdkConfiguration.Builder("key-1").build(), object : OnAppHarbrInitializationCompleteListener {
            override fun onSuccess() { outcome = "success" }
            override fun onFailure(reason: InitializationFailureReason) { outcome = reason }
        })
        // Init and the block list fetch complete separately, so both are awaited before any ad is
        // shown.
        waitUntil { outcome != null && RemoteConfig.blockListConfig.domains.has("bad.example") }
    }


    @Before
    fun setUp() {
        // Clearing the instance first makes getOrCreate build a fresh store instead of reusing one
        // left by an earlier test.
        PrefsStore.instance = null
        PrefsStore.getOrCreate(app)
        // Resetting these flags lets AppHarbr.initialize run again; otherwise a previous test's
        // started state could carry over.
        SdkState.getSdkStarted().set(false)
        SdkState.getInitInProgress().set(false)
        SdkState.getSdkInitialized().set(false)
    }

    @After
    fun tearDown() {
        cancelServices()
        server?.stop()
        System.clearProperty("appharbr.endpoint")
    }

    @Test
    fun vungleInterstitialOfABlockedDomainIsClosedAndReportedAndACleanOneShows() {
        start()
        val events = mutableListOf<String>()
        val publisher = object : PlayAdCallback {
            override fun onAdStart(id: String) { events.add("start $id") }
            override fun onAdEnd(id: String, completed: Boolean, isCTAClicked: Boolean) { events.add("end $id") }
            override fun onAdEnd(id: String) {}
            override fun onAdClick(id: String) { events.add("click $id") }
            override fun onAdRewarded(id: String) { events.add("reward $id") }
            override fun onAdLeftApplication(id: String) {}
            override fun onAdViewed(id: String) {}
            override fun creativeId(creativeId: String) {}
            override fun onError(id: String, exception: VungleException) {}
        }
        val blocked = mutableListOf<List<AdBlockReason>>()
        // Registers the ad with AppHarbr, which returns a callback that wraps the publisher's;
        // playing through that callback lets AppHarbr see each event before the publisher does.
        // The VungleActivity that playAd started is then built.
        fun show(placement: String, videoUrl: String): Pair<VungleInterstitialAd, VungleActivity> {
            val ad = VungleInterstitialAd(placement)
            val callback = AppHarbr.addInterstitial(AdSdk.VUNGLE, ad, publisher as PlayAdCallback,
                AHListener { _, unitId, _, reasons -> blocked.add(reasons!!.toList()); events.add("blocked $unitId") })!!
            // The video URL appears both as the asset and inside the HTML, and for the blocked ad
            // the report's desc holds that URL.
            Vungle.playAd(app, Advertisement(placement, "ad-$placement", "crid-$placement", videoUrl, "<video src=\"$videoUrl\"></video>"), callback)
            return ad to Robolectric.buildActivity(VungleActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        }

        val (bad, badScreen) = show("p-bad", "https://cdn.bad.example/v.mp4")
        waitUntil { server!!.received("/api/report").isNotEmpty() }
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getInterstitialState(bad))
        // A blocked interstitial's screen is finished rather than left showing.
        assertTrue(badScreen.isFinishing)
        assertEquals(listOf(listOf(AdBlockReason.BLOCKED_DOMAIN)), blocked)
        assertEquals("https://cdn.bad.example/v.mp4", server!!.received("/api/report").single().fields["desc"])

        val (clean, cleanScreen) = show("p-ok", "https://cdn.fine.example/v.mp4")
        cleanScreen.click()
        shadowOf(Looper.getMainLooper()).idle()
        // A clean ad stays UNKNOWN, not VERIFIED, and its screen stays open.
        assertEquals(AdStateResult.UNKNOWN, AppHarbr.getInterstitialState(clean))
        assertFalse(cleanScreen.isFinishing)
        // The publisher sees start, then the block, then end; the clean ad's click passes through
        // unchanged.
        assertEquals(listOf("start p-bad", "blocked p-bad", "end p-bad", "start p-ok", "click p-ok"), events)

        // A rewarded ad goes the same way, and its reward reaches the publisher.
        events.clear()
        // The factory returns null for unsupported input; !! makes that fail here. Its load
        // listener is the wrapping callback to pass to playAd.
        val rewarded = RewardedAdapterFactory.createRewardedAd(MediationParams(AdSdk.VUNGLE, EventsBridge(), VungleRewardedAd("p-rw"), null, publisher,
            AHListener { _, unitId, _, _ -> events.add("blocked $unitId") }, null))!!
        val rewardedCallback = rewarded.getAdLoadListener() as PlayAdCallback
        Vungle.playAd(app, Advertisement("p-rw", "ad-rw", "crid-rw", "https://ads.bad.example/r.mp4", ""), rewardedCallback)
        Robolectric.buildActivity(VungleActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        // Here the state is polled instead of the report, since the rewarded path is checked by
        // its callbacks.
        waitUntil { rewarded.getAdState() == AdStateResult.BLOCKED }
        // A reward sent through the wrapper after a block still reaches the publisher, as the last
        // expected event shows.
        rewardedCallback.onAdRewarded("p-rw")
        assertEquals(listOf("start p-rw", "blocked p-rw", "end p-rw", "reward p-rw"), events)
        // Drains posted main-thread work so nothing runs after the test ends.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun unityInterstitialOfABlockedDomainIsClosedAndReportedWithItsCid() {
        start()
        val events = mutableListOf<String>()
        val publisher = object : IUnityAdsListener {
            override fun onUnityAdsReady(placementId: String) { events.add("ready $placementId") }
            override fun onUnityAdsStart(placementId: String) { events.add("start $placementId") }
            override fun onUnityAdsFinish(placementId: String, finishState: UnityAds.FinishState) { events.add("finish $placementId") }
            override fun onUnityAdsError(error: UnityAds.UnityAdsError, message: String) {}
        }
        UnityAds.addListener(publisher)
        val ad = UnityInterstitialAd("video")
        // Unity's listener is the app's own: AppHarbr listens beside it and hands nothing back.
        assertNull(AppHarbr.addInterstitial(AdSdk.UNITY, ad, publisher, AHListener { _, unitId, _, _ -> events.add("blocked $unitId") }))
        // The cid in this URL is what the cid regex in unityFormat matches.
        UnityAds.load("video", "https://ads.bad.example/show?cid=crid-u1&x=1")
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        UnityAds.show(host, "video")
        // UnityAds.show starts AdUnitActivity from the host activity, so the next started activity
        // is taken from the host's shadow.
        val screen = Robolectric.buildActivity(AdUnitActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()

        waitUntil { server!!.received("/api/report").isNotEmpty() }
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getInterstitialState(ad))
        assertTrue(screen.isFinishing)
        // Unity's own listener sees ready and start before the block and finish after it, since
        // AppHarbr listens beside it rather than wrapping it.
        assertEquals(listOf("ready video", "start video", "blocked video", "finish video"), events)
        assertEquals("https://ads.bad.example/show?cid=crid-u1&x=1", server!!.received("/api/report").single().fields["desc"])
        UnityAds.removeListener(publisher)
        // Removing the listener and the interstitial keeps them from reacting to the rewarded ad
        // loaded next.
        AppHarbr.removeInterstitial(ad)

        // The rewarded adapter that the network-level factory names: the cid in the ad's URL is its creative id.
        val info = AdInfo(AdSdk.UNITY, "rewardedVideo", com.appharbr.sdk.engine.adformat.AdFormat.REWARDED, "rewardedVideo")
        // Built directly rather than through a factory; the placement id "rewardedVideo" serves as
        // the ad, its unit id and its AdInfo unit.
        val rewarded = UnityRewardedAdapter(AdNetworkParams(EventsBridge(), info, "rewardedVideo", EventBus(AdScopeProvider.createScope()),
            AHListener { _, unitId, _, _ -> events.add("blocked $unitId") }))
        UnityAds.load("rewardedVideo", "https://ads.bad.example/show?cid=crid-r2&x=1")
        UnityAds.show(host, "rewardedVideo")
        val rewardedScreen = Robolectric.buildActivity(AdUnitActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // The adapter starts judging only when told the ad is displayed, after its screen is up.
        rewarded.onAdDisplayed(null)
        waitUntil { rewarded.getAdState() == AdStateResult.BLOCKED }
        assertTrue(rewardedScreen.isFinishing)
        // The creative id is written into the AdInfo passed in: the cid value taken from the load
        // URL.
        assertEquals("crid-r2", info.creativeId)
    }

    @Test
    fun pangleRewardedOfABlockedVideoIsClosedAndReported() {
        start()
        val events = mutableListOf<String>()
        var loaded: PAGRewardedAd? = null
        val publisher = object : PAGRewardedAdLoadListener {
            override fun onAdLoaded(ad: PAGRewardedAd) { loaded = ad; events.add("loaded") }
            override fun onError(code: Int, message: String) {}
        }
        // The rewarded controller's load listener wraps the publisher's, so loadAd below goes
        // through AppHarbr first.
        val controller = RewardedAdapterFactory.createRewardedAd(MediationParams(AdSdk.PANGLE, EventsBridge(), "slot-1", null, publisher,
            AHListener { _, unitId, _, _ -> events.add("blocked $unitId") }, null))!!
        val material = JSONObject().put("materialMeta", org.json.JSONArray().put(JSONObject()
            .put("ext", JSONObject().put("creative_id", "crid-p").toString())
            .put("video", JSONObject().put("video_url", "https://v.bad.example/p.mp4"))))
        // The event list shows no "start": the block follows from the served material and the
        // shown screen alone.
        PAGRewardedAd.loadAd("slot-1", material.toString(), "<video></video>", controller.getAdLoadListener() as PAGRewardedAdLoadListener)
        waitUntil { loaded != null }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        loaded!!.show(host)
        val screen = Robolectric.buildActivity(TTRewardVideoActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()

        waitUntil { controller.getAdState() == AdStateResult.BLOCKED }
        assertTrue(screen.isFinishing)
        // Only "loaded" and the block reach the events list; the load callback is forwarded before
        // the block.
        assertEquals(listOf("loaded", "blocked slot-1"), events)
        waitUntil { server!!.received("/api/report").isNotEmpty() }
        assertEquals("https://v.bad.example/p.mp4", server!!.received("/api/report").single().fields["desc"])
        // The creative id is read from the JSON the ad was served with.
        val meta = PangleMetaExtractor(BaseAdNetworkDetails(adSdks.getJSONObject("pangle"), "rewarded"),
            PangleRefIds(ReflectionId.PANGLE_JSON_INTERSTITIAL_DATA, ReflectionId.UNCACHEABLE), com.appharbr.sdk.engine.adformat.AdFormat.REWARDED)
        meta.startObserving(java.lang.ref.WeakReference(loaded!!))
        assertEquals("crid-p", meta.getCreativeId())
    }

    @Test
    fun mintegralBannerOfABlockedDomainIsBlankedAndReportedAndItsCallbacksForwarded() {
        start()
        val events = mutableListOf<String>()
        val publisher = object : BannerAdListener {
            override fun onLoadSuccessed(ids: MBridgeIds) { events.add("loaded") }
            override fun onLoadFailed(ids: MBridgeIds, message: String) {}
            override fun onLogImpression(ids: MBridgeIds) { events.add("impression") }
            override fun onClick(ids: MBridgeIds) { events.add("click") }
            override fun onLeaveApp(ids: MBridgeIds) { events.add("leave") }
            override fun showFullScreen(ids: MBridgeIds) {}
            override fun closeFullScreen(ids: MBridgeIds) {}
            override fun onCloseBanner(ids: MBridgeIds) { events.add("close") }
        }
        // Each banner gets its own controller, which calls the publisher's BannerAdListener and
        // records a block in events.
        fun banner(adUrl: String): Pair<AdController, MBBannerView> {
            val view = MBBannerView(app, "placement-m", "unit-m").apply { setBannerAdListener(publisher) }
            val controller = BannerAdFactory.createBannerAd(MediationParams(AdSdk.MINTEGRAL, EventsBridge(), view, null, null,
                AHListener { _, _, _, _ -> events.add("blocked") }, null))!!
            // The controller is created before load, so it observes the page from its first load.
            view.load(adUrl)
            return controller to view
        }

        val (bad, badView) = banner("https://ads.bad.example/banner.html")
        waitUntil { server!!.received("/api/report").isNotEmpty() }
        assertEquals(AdStateResult.BLOCKED, bad.getAdState())
        val page = badView.getChildAt(0) as android.webkit.WebView
        // A blocked banner's page is replaced by about:blank; the wait is needed because the
        // blanking happens after the report.
        waitUntil { shadowOf(page).lastLoadedUrl == "about:blank" }

        val (clean, cleanView) = banner("https://cdn.fine.example/banner.html")
        cleanView.click()
        cleanView.close()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(AdStateResult.UNKNOWN, clean.getAdState())
        // The blocked banner still delivers loaded and impression before its block; the clean one
        // adds click, leave and close in order.
        assertEquals(listOf("loaded", "impression", "blocked", "loaded", "impression", "click", "leave", "close"), events)
        bad.destroy()
        clean.destroy()
    }
}
