/*
 * Runs Vungle, Pangle, Unity and Mintegral ads against the local SdkServerStandIn server. Each
 * test first starts the SDK with that network's rules under adSdks. It builds the ad through the
 * entry point a publisher or mediation wrapper uses: BannerAdFactory, AppHarbr.addInterstitial,
 * AdAdapterFactory or RewardedAdapterFactory. The ad then reaches a bad.example address, and the
 * test checks the ad state, the AHListener call, the /api/report fields and the blanked page.
 * Where a clean ad follows, the tests check that the publisher's callbacks still arrive, in order,
 * through the SDK's wrapper.
 */
package p.haeg.adcore

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AdStateResult
import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.engine.listeners.AHListener
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.activity.TTFullScreenExpressVideoActivity
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.core.nativeexpress.ExpressVideoView
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener
import com.mbridge.msdk.out.MBRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.VungleBanner
import com.vungle.warren.error.VungleException
import com.vungle.warren.model.Advertisement
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import p.haeg.adcore.server.SdkServerStandIn

/** Pangle, Vungle, Unity and Mintegral ads verified through AppHarbr, or through AdAdapterFactory as a mediation wrapper calls it, against the SDK's server stand-in. */
@RunWith(RobolectricTestRunner::class)
class PangleVungleAdaptersTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private var server: SdkServerStandIn? = null

    /**
     * The endpoint property and the server are per test, so both are torn down after each one.
     */
    @After
    fun tearDown() {
        cancelServices()
        server?.stop()
        System.clearProperty("appharbr.endpoint")
    }

    @Test
    fun vungleBannerOfABlockedDomainIsBlankedAndReportedAndItsCallbacksForwarded() {
        server = startSdk(app)
        val events = mutableListOf<String>()
        // This records only start, end, click and viewed, which are the events the final order
        // check compares.
        val publisher = object : PlayAdCallback {
            override fun onAdStart(id: String) { events.add("start $id") }
            override fun onAdEnd(id: String, completed: Boolean, isCTAClicked: Boolean) {}
            override fun onAdEnd(id: String) { events.add("end $id") }
            override fun onAdClick(id: String) { events.add("click $id") }
            override fun onAdRewarded(id: String) {}
            override fun onAdLeftApplication(id: String) {}
            override fun onAdViewed(id: String) { events.add("viewed $id") }
            override fun creativeId(creativeId: String) {}
            override fun onError(id: String, exception: VungleException) {}
        }
        // Each call wraps a new VungleBanner through BannerAdFactory. The controller's load
        // listener, not the publisher, is handed to playAd, so every callback passes through the
        // controller first. The video URL is on a domain outside the block list, so only the
        // page's later entries can cause a block.
        fun banner(placement: String): Triple<AdController, VungleBanner, ScriptedAdPage> {
            val banner = VungleBanner(app, placement)
            val controller = BannerAdFactory.createBannerAd(MediationParams(AdSdk.VUNGLE, EventsBridge(), banner, null, publisher,
                AHListener { _, unitId, _, _ -> events.add("blocked $unitId") }, null))!!
            val page = cleanAdPage(app, "https://vungle.example/$placement")
            val videoUrl = "https://cdn.fine.example/$placement.mp4"
            banner.playAd(Advertisement(placement, "ad-$placement", "crid-$placement", videoUrl, "<video src=\"$videoUrl\"></video>"),
                page, controller.getAdLoadListener() as PlayAdCallback)
            return Triple(controller, banner, page)
        }

        val (bad, _, badPage) = banner("b-bad")
        // The bad script is added only after the init request, so the block happens inside a
        // running session.
        waitUntil { server!!.received("/api/init").isNotEmpty() }
        badPage.loadBadScript()
        waitUntil { bad.getAdState() == AdStateResult.BLOCKED && server!!.received("/api/report").isNotEmpty() }
        // The blocked page is expected to be navigated to about:blank.
        waitUntil { shadowOf(badPage).lastLoadedUrl == "about:blank" }
        val report = server!!.received("/api/report").single().fields
        // burl is the script URL that loadBadScript put into the entries answer.
        assertEquals(listOf("BLOCK_AND_SEND", "https://cdn.bad.example/x.js"), listOf(report["action"], report["burl"]))

        val (clean, cleanBanner, _) = banner("b-ok")
        // A click and a destroy on the clean banner must reach the publisher as click and end. The
        // looper is idled so the posted callbacks are delivered before the asserts.
        cleanBanner.performClick()
        cleanBanner.destroyAd()
        shadowOf(Looper.getMainLooper()).idle()
        // The destroyed clean banner is expected to read UNKNOWN rather than VERIFIED.
        assertEquals(AdStateResult.UNKNOWN, clean.getAdState())
        // "blocked b-bad" comes after b-bad's start and viewed, so blocking does not hold back the
        // earlier callbacks. b-bad has no click or end because the test never clicks or destroys
        // it.
        assertEquals(listOf("start b-bad", "viewed b-bad", "blocked b-bad", "start b-ok", "viewed b-ok", "click b-ok", "end b-ok"), events)
        bad.destroy()
        clean.destroy()
    }

    @Test
    fun pangleInterstitialOfABlockedVideoIsBlockedAndReportedAndACleanOneShows() {
        // Each rule names a key that load() puts into the material: materialMeta for the data, ext
        // with creative_id for the creative id, and video with video_url for the video address.
        server = startSdk(app, JSONObject().put("pangle", JSONObject().put("interstitial", JSONObject()
            .put("data", JSONObject().put("key", "materialMeta").put("md", 2))
            .put("crid", JSONObject().put("key", "ext").put("reg", "creative_id"))
            .put("v_url", JSONObject().put("key", "video").put("reg", "video_url")))))
        val events = mutableListOf<String>()
        // This is reset at the start of every load, so waitUntil waits for the ad of that call and
        // not a previous one.
        var loaded: PAGInterstitialAd? = null
        val publisher = object : PAGInterstitialAdLoadListener {
            override fun onAdLoaded(ad: PAGInterstitialAd) { loaded = ad; events.add("loaded") }
            override fun onError(code: Int, message: String) {}
        }
        fun load(slot: String, videoUrl: String): PAGInterstitialAd {
            loaded = null
            // loadAd receives the callback that addInterstitial returns, in place of the publisher
            // listener.
            val callback = AppHarbr.addInterstitial(AdSdk.PANGLE, slot, publisher as PAGInterstitialAdLoadListener,
                AHListener { _, unitId, _, _ -> events.add("blocked $unitId") })!!
            // ext holds a JSON string containing creative_id, while video is a nested object, so
            // the two rules read differently shaped values.
            val material = JSONObject().put("materialMeta", JSONArray().put(JSONObject()
                .put("ext", JSONObject().put("creative_id", "crid-$slot").toString())
                .put("video", JSONObject().put("video_url", videoUrl))))
            PAGInterstitialAd.loadAd(slot, material.toString(), cleanAdPage(app, "https://pangle.example/$slot"), callback)
            waitUntil { loaded != null }
            return loaded!!
        }

        // show starts the fullscreen activity from a host activity. That activity is then built
        // from the host's next started intent, so it goes through setup under Robolectric.
        fun show(ad: PAGInterstitialAd): TTFullScreenExpressVideoActivity {
            val host = Robolectric.buildActivity(Activity::class.java).setup().get()
            ad.show(host)
            return Robolectric.buildActivity(TTFullScreenExpressVideoActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        }

        show(load("slot-bad", "https://v.bad.example/p.mp4"))
        // The state is looked up through AppHarbr by slot id.
        waitUntil { AppHarbr.getInterstitialState("slot-bad") == AdStateResult.BLOCKED }
        waitUntil { server!!.received("/api/report").isNotEmpty() }
        val report = server!!.received("/api/report").single().fields
        // uid is the slot, and burl is the video URL on v.bad.example.
        assertEquals(listOf("BLOCK_AND_SEND", "https://v.bad.example/p.mp4", "slot-bad"), listOf(report["action"], report["burl"], report["uid"]))

        val screen = show(load("slot-ok", "https://v.fine.example/p.mp4"))
        // The click goes to the WebView found in the fullscreen window's decor view. Finishing the
        // activity and idling the looper then delivers the remaining callbacks.
        WebViewUtils.findWebView(screen.window.decorView)!!.performClick()
        screen.finish()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(AdStateResult.VERIFIED, AppHarbr.getInterstitialState("slot-ok"))
        // The bad ad's load is still forwarded to the publisher, so "loaded" appears twice, and
        // "blocked slot-bad" follows the first one.
        assertEquals(listOf("loaded", "blocked slot-bad", "loaded"), events)
    }

    /**
     * The listener records "<unit> <reasons>", for example "slot-b [BLOCKED_DOMAIN]".
     */
    private fun params(adSdk: AdSdk, ad: Any, unit: String, format: AdFormat, told: MutableList<String>) =
        AdNetworkParams(EventsBridge(), AdInfo(adSdk, ad, format, unit), ad, EventBus(AdScopeProvider.createScope()),
            AHListener { _, unitId, _, reasons -> told.add("$unitId ${reasons!!.toList()}") })

    @Test
    fun pangleBannerWhoseDataLinksABlockedDomainIsBlockedAndReportedWithItsCreativeId() {
        server = startSdk(app, JSONObject().put("pangle", JSONObject().put("banner", JSONObject()
            .put("data", JSONObject().put("keys", JSONArray().put("landing")).put("value", "ad:type").put("md", 3))
            .put("crid", JSONObject().put("keys", JSONArray().put("cid")).put("value", "cid").put("md", 3)))))
        val told = mutableListOf<String>()
        // The landing URL is on a subdomain of bad.example, and the creative id sits under cid, as
        // the banner's crid rule names it.
        val meta = JSONObject().put("landing", "https://shop.bad.example/p").put("cid", "pg-5").toString()
        val banner = PAGBannerAd(app, "slot-b", meta, cleanAdPage(app, "https://pangle.example/b"))
        val adapter = AdAdapterFactory.createBannerAdapter(AdSdk.PANGLE, params(AdSdk.PANGLE, banner, "slot-b", AdFormat.BANNER, told))!!
        adapter.onAdLoaded(banner)

        waitUntil { told.isNotEmpty() && server!!.received("/api/report").isNotEmpty() }
        assertEquals(AdStateResult.BLOCKED, adapter.getAdState())
        assertEquals(listOf("slot-b [BLOCKED_DOMAIN]"), told)
        // The creative id is expected to be read from the meta's cid field, which is pg-5.
        assertEquals("pg-5", (adapter as PangleBannerAdapter).adEventHandler.getCreativeId(null))
        val report = server!!.received("/api/report").single().fields
        // Here burl is the landing URL from the ad data, not a script from the page.
        assertEquals(listOf("BLOCK_AND_SEND", "https://shop.bad.example/p"), listOf(report["action"], report["burl"]))

        // A clean video banner (exposure type 5) is verified, and its video muted when the publisher mutes ads.
        SdkState.setSdkConfiguration(com.appharbr.sdk.configuration.AHSdkConfiguration.Builder("key-1").withMuteAd(true).build())
        val video = PAGBannerAd(app, "slot-v", JSONObject().put("landing", "https://shop.fine.example/p").put("cid", "pg-6")
            .put("ad", JSONObject().put("type", 5)).toString(), cleanAdPage(app, "https://pangle.example/v"))
        val videoAdapter = AdAdapterFactory.createBannerAdapter(AdSdk.PANGLE, params(AdSdk.PANGLE, video, "slot-v", AdFormat.BANNER, told))!!
        videoAdapter.onAdLoaded(video)
        // The player is found by type inside the PAGBannerAd object. The wait below passes only
        // once the SDK has muted it.
        val player = ReflectionUtils.find(ReflectionId.UNCACHEABLE, ExpressVideoView::class.java, video, 3) as ExpressVideoView
        waitUntil { player.isSoundMute }
        // The landing domain is not on the block list, so the video banner is expected to be
        // VERIFIED.
        assertEquals(AdStateResult.VERIFIED, videoAdapter.getAdState())
    }

    /** A Unity banner: its page, and the ad address (with its cid) that it keeps. */
    private class UnityBanner(context: android.content.Context, val adUrl: String) : android.widget.FrameLayout(context)

    @Test
    fun unityBannerKeepingABlockedAddressIsBlankedAndReportedWithItsCid() {
        /**
         * The regex cid=[^&]+ matches "cid=u-7" in the banner's adUrl and stops at the "&". The
         * test expects u-7 as the creative id.
         */
        server = startSdk(app, JSONObject().put("unity", JSONObject().put("banner", JSONObject().put("obj", JSONObject().put("md", 2))
            .put("cid", JSONObject().put("key", "cid=").put("ml", 10).put("reg", "cid=[^&]+")))))
        val told = mutableListOf<String>()
        val banner = UnityBanner(app, "https://ads.bad.example/b.html?cid=u-7&x=1")
        /**
         * The plain WebView added as a child is what the adapter blanks. It has no scripted
         * answers, so the block rests on the banner's adUrl on ads.bad.example.
         */
        val page = WebView(app).also { banner.addView(it) }
        val params = params(AdSdk.UNITY, banner, "unit-u", AdFormat.BANNER, told)
        val adapter = AdAdapterFactory.createBannerAdapter(AdSdk.UNITY, params)!!
        adapter.onAdLoaded(banner)

        waitUntil { told.isNotEmpty() && server!!.received("/api/report").isNotEmpty() }
        assertEquals(AdStateResult.BLOCKED, adapter.getAdState())
        assertEquals(listOf("unit-u [BLOCKED_DOMAIN]"), told)
        /**
         * The creative id is read back from the params' mediatorExtraData.
         */
        assertEquals("u-7", params.mediatorExtraData.creativeId)
        waitUntil { shadowOf(page).lastLoadedUrl == "about:blank" }
    }

    /** A Mintegral native ad, its campaign JSON two fields down. */
    private class Campaign(val raw: String)
    /**
     * The campaign JSON is reachable only through the campaign field.
     */
    private class MintegralNative(val campaign: Campaign)

    @Test
    fun mintegralNativeHolderGivesTheControllerItsCampaignJsonAndCreativeId() {
        /**
         * The rules name id for the JSON data and the creative id, and click_url for the landing
         * page, matching the keys in the campaign's raw JSON.
         */
        server = startSdk(app, JSONObject().put("mintegral", JSONObject().put("native", JSONObject()
            .put("j_data", JSONObject().put("keys", JSONArray().put("id")).put("md", 3))
            .put("crid", JSONObject().put("key", "id")).put("l_page", JSONObject().put("key", "click_url")))))
        val ad = MintegralNative(Campaign("""{"id":"mtg-n1","click_url":"https://shop.bad.example/n"}"""))
        val info = AdAdapterFactory.createNativeAdapter(AdSdk.MINTEGRAL, "unit-m", true, "mintegral", AdInfo(AdSdk.MINTEGRAL, ad, AdFormat.NATIVE, "unit-m"), ad, null)!!
        /**
         * The holder is the adapter's event listener. It must receive onAdLoaded before its
         * extraction params are used below.
         */
        val holder = info.getEventListener()!!
        holder.onAdLoaded(ad)
        /**
         * The data provider is expected to return the campaign JSON with click_url unchanged.
         */
        val json = info.getDataProvider().extractData(ad, holder.getExtractionParams())!!
        assertEquals("https://shop.bad.example/n", json.getString("click_url"))
        /**
         * The creative id is expected to be the campaign's id, mtg-n1.
         */
        assertEquals("mtg-n1", holder.getCreativeId(null))
    }

    @Test
    fun mintegralRewardedWhoseCampaignLinksABlockedDomainIsBlockedAndReportedAndItsCallbacksForwarded() {
        // The cid rule has the same shape as the Pangle banner's crid rule. It reads the cid field
        // of the JSON loaded below.
        val cid = JSONObject().put("keys", JSONArray().put("cid")).put("value", "cid").put("md", 3)
        server = startSdk(app, JSONObject().put("mintegral", JSONObject().put("rewarded", JSONObject().put("cid", cid))))
        val events = mutableListOf<String>()
        val publisher = object : RewardVideoListener {
            override fun onVideoLoadSuccess(ids: MBridgeIds) {}
            override fun onLoadSuccess(ids: MBridgeIds) { events.add("loaded ${ids.unitId}") }
            override fun onVideoLoadFail(ids: MBridgeIds, message: String) {}
            override fun onAdShow(ids: MBridgeIds) { events.add("show") }
            override fun onAdClose(ids: MBridgeIds, rewardInfo: RewardInfo) { events.add("close ${rewardInfo.isCompleteView}") }
            override fun onShowFail(ids: MBridgeIds, message: String) {}
            override fun onVideoAdClicked(ids: MBridgeIds) { events.add("click") }
            override fun onVideoComplete(ids: MBridgeIds) {}
            override fun onEndcardShow(ids: MBridgeIds) {}
        }
        // The publisher listener is set on the handler before RewardedAdapterFactory wraps the
        // handler. The campaign JSON is loaded only after that.
        fun load(unit: String, clickUrl: String): Pair<AdController, MBRewardVideoHandler> {
            val handler = MBRewardVideoHandler("placement-r", unit).apply { setRewardVideoListener(publisher) }
            val controller = RewardedAdapterFactory.createRewardedAd(MediationParams(AdSdk.MINTEGRAL, EventsBridge(), handler, null, null,
                AHListener { _, unitId, _, _ -> events.add("blocked $unitId") }, null))!!
            handler.load("""{"cid":"mtg-$unit","click_url":"$clickUrl"}""")
            return controller to handler
        }

        val (bad, _) = load("unit-bad", "https://landing.bad.example/offer")
        // Both the blocked state and the report are awaited, because they arrive separately.
        waitUntil { bad.getAdState() == AdStateResult.BLOCKED && server!!.received("/api/report").isNotEmpty() }
        val report = server!!.received("/api/report").single().fields
        // burl is the campaign's click_url, and uid is the unit passed to the handler.
        assertEquals(listOf("BLOCK_AND_SEND", "https://landing.bad.example/offer", "unit-bad"), listOf(report["action"], report["burl"], report["uid"]))

        val (clean, handler) = load("unit-ok", "https://landing.fine.example/offer")
        // show, click and close on the clean handler must each reach the publisher through the
        // controller.
        handler.show()
        handler.click()
        handler.close()
        assertEquals(AdStateResult.VERIFIED, clean.getAdState())
        // For this rewarded path, "blocked unit-bad" arrives before the publisher's "loaded
        // unit-bad". "close true" shows that the reward info's complete-view flag is forwarded as
        // well.
        assertEquals(listOf("blocked unit-bad", "loaded unit-bad", "loaded unit-ok", "show", "click", "close true"), events)
    }
}
