/*
 * Hands Prebid ads to AdAdapterFactory, AdapterFactory, BannerAdFactory, CacheIdResolver and
 * PlacementParams, served directly or won through AdMob, GAM or MAX, and checks which adapter, ids
 * or creative each picks. Most tests start the SDK with one remote config section for a network
 * and format, wait until the block list holds bad.example, then load the ad. They expect an
 * /api/init report naming the winning bid's crid and the page url, load a bad script into the
 * page, and expect one BLOCKED_DOMAIN report and a BLOCKED state. tearDown runs after each test so
 * no server, service or endpoint property carries over.
 */
package p.haeg.adcore

import android.app.Application
import android.os.Bundle
import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AdStateResult
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.prebid.mobile.api.rendering.BannerView
import org.prebid.mobile.api.rendering.RewardedAdUnit
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse
import org.prebid.mobile.rendering.networking.BaseNetworkTask
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import p.haeg.adcore.server.SdkServerStandIn

/** Prebid ads that AdMob mediates, verified by the adapters of AdAdapterFactory's PREBID slots. */
@RunWith(RobolectricTestRunner::class)
class PrebidAdaptersTest {
    /**
     * The Robolectric application every ad, view and page in this class is built on.
     */
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Set by each test that starts the SDK so tearDown can stop it; null when a test started none,
     * hence the safe call.
     */
    private var server: SdkServerStandIn? = null

    @After
    fun tearDown() {
        cancelServices()
        server?.stop()
        // Clearing the property means the next test's startSdk sets its own endpoint.
        System.clearProperty("appharbr.endpoint")
    }

    /** Prebid's AdMob adapter as AdMob hands it in: the ad's Prebid id, its bid request and, once shown, its page. */
    private class PrebidAdMobAd(val extras: Bundle, val task: BaseNetworkTask, val page: Any?)

    /**
     * One seatbid with two bids: imp-0 with crid other as a decoy, and imp-1 with crid pb-7
     * carrying the given markup. Since ad() names imp-1, tests expect pb-7 and never other.
     */
    private fun bids(adm: String) = JSONObject().put("seatbid", JSONArray().put(JSONObject().put("bid", JSONArray()
        .put(JSONObject().put("impid", "imp-0").put("crid", "other").put("adm", "<div>other</div>"))
        .put(JSONObject().put("impid", "imp-1").put("crid", "pb-7").put("adm", adm))))).toString()

    /** The params an AdMob wrapper hands the factory: the publisher's in-app bidding links the ad unit to the Prebid ad. */
    private fun params(ad: PrebidAdMobAd, mediation: AdSdk = AdSdk.ADMOB, told: MutableList<List<AdBlockReason>> = mutableListOf(),
                       format: AdFormat = AdFormat.INTERSTITIAL) =
        AdNetworkParams(EventsBridge(), AdInfo(mediation, ad, format, "unit-p"), ad, EventBus(AdScopeProvider.createScope()),
            { _, _, _, reasons -> told.add(reasons!!.toList()) }, adData = object : AdConfig {
                // No empty bidding for any unit.
                override fun getEmptyBidding(adFormat: AdFormat, mediationAdUnitId: String): Any? = null
                // The ad itself is the bidding value, but only for unit-p, the unit every AdInfo
                // built by params uses; any other unit gets null.
                override fun getBiddingValue(adFormat: AdFormat, mediationAdUnitId: String): Any? = ad.takeIf { mediationAdUnitId == "unit-p" }
            })

    /**
     * Puts imp-1 under the AdMob interstitial extra key, so the ad points at the second bid of
     * bids(). page stays null unless a test needs a shown page.
     */
    private fun ad(adm: String, page: Any? = null) =
        PrebidAdMobAd(Bundle().apply { putString("PrebidInterstitialAdapterExtraId", "imp-1") }, BaseNetworkTask(bids(adm)), page)

    /**
     * Four Prebid sections with the same md value, shared by the tests for several networks and
     * formats.
     */
    private val prebidSection = JSONObject().put("p_uuid", JSONObject().put("md", 2)).put("p_data", JSONObject().put("md", 2))
        .put("wv", JSONObject().put("md", 2)).put("a_dialog", JSONObject().put("md", 2))

    @Test
    fun mraidInterstitialOfABadScriptIsBlockedAndReportedWithItsBidsCreative() {
        // The factory names Prebid as the network that served, so the Prebid sections are read.
        val standIn = startSdk(app, JSONObject().put("prebid", JSONObject().put("interstitial", JSONObject().put("prebid", prebidSection))))
        server = standIn
        // The bad script loaded later can only be reported as BLOCKED_DOMAIN once bad.example is
        // in the block list, so the test waits for that first.
        waitUntil { RemoteConfig.blockListConfig.domains.has("bad.example") }
        val page = cleanAdPage(app, "https://prebid.example/ad")
        val ad = ad("<script src=\"mraid.js\"></script>", page)
        val told = mutableListOf<List<AdBlockReason>>()
        // With PREBID as the network and AdMob params whose bidding holds the ad, the factory is
        // expected to return PrebidInterstitialAdapter3.
        val adapter = AdAdapterFactory.createInterstitialAdapter(AdSdk.PREBID, params(ad, told = told))!!
        assertTrue(adapter is PrebidInterstitialAdapter3)
        // Loaded, then displayed, in that order, before the init report is awaited.
        adapter.onAdLoaded(ad)
        adapter.onAdDisplayed(ad)
        waitUntil { standIn.received("/api/init").isNotEmpty() }
        val init = standIn.received("/api/init").single().fields
        // cid is pb-7, the crid of the imp-1 bid the extras point at, not other; url is the
        // page's.
        assertEquals(listOf("pb-7", "https://prebid.example/ad"), listOf(init["cid"], init["url"]))
        // Before the bad script loads, the state is still UNKNOWN, not VERIFIED.
        assertEquals(AdStateResult.UNKNOWN, adapter.getAdState())
        page.loadBadScript()
        waitUntil { told.isNotEmpty() }
        // The report callback is expected once, with a single reason.
        assertEquals(listOf(listOf(AdBlockReason.BLOCKED_DOMAIN)), told)
        assertEquals(AdStateResult.BLOCKED, adapter.getAdState())
        adapter.release()
    }

    /** A GAM interstitial: its request's targeting names the cache id of the Prebid bid that won it; its page once shown. */
    private class GamInterstitial(val targeting: Map<String, String>, val page: Any?)
    /**
     * Holds only the bid request task, as the publisher's in-app bidding keeps it.
     */
    private class InAppBid(val task: BaseNetworkTask)

    @Test
    fun aGamInterstitialWonByAPrebidMraidBidIsVerifiedWithTheBidCachedUnderItsId() {
        val standIn = startSdk(app, JSONObject().put("gam", JSONObject().put("interstitial", JSONObject().put("prebid", prebidSection))))
        server = standIn
        /**
         * Each bid carries MRAID markup and Prebid targeting with its own hb_cache_id.
         */
        fun bid(crid: String, cacheId: String) = JSONObject().put("crid", crid).put("adm", "<script src=\"mraid.js\"></script>").put("ext", JSONObject()
            .put("prebid", JSONObject().put("targeting", JSONObject().put("hb_pb", "1.0").put("hb_bidder", "b").put("hb_cache_id", cacheId))))
        val bidding = InAppBid(BaseNetworkTask(JSONObject().put("seatbid", JSONArray().put(JSONObject().put("bid", JSONArray()
            .put(bid("other", "c-1")).put(bid("pb-g", "c-2"))))).toString()))
        val page = cleanAdPage(app, "https://prebid.example/gam")
        /**
         * The targeting names c-2, so the bid expected in the report is pb-g, not other, which
         * sits under c-1.
         */
        val ad = GamInterstitial(mapOf("hb_cache_id" to "c-2"), page)
        val told = mutableListOf<List<AdBlockReason>>()
        /**
         * The ad data here is a FixedBiddingHolder of the InAppBid, not the AdConfig built by
         * params.
         */
        val adapter = AdAdapterFactory.createInterstitialAdapter(AdSdk.GAM, AdNetworkParams(EventsBridge(), AdInfo(AdSdk.GAM, ad, AdFormat.INTERSTITIAL, "unit-p"), ad,
            EventBus(AdScopeProvider.createScope()), { _, _, _, reasons -> told.add(reasons!!.toList()) }, adData = FixedBiddingHolder(bidding)))!!
        /**
         * A GAM interstitial won through in-app bidding is expected to get
         * PrebidInterstitialAdapter2, not the adapter of the AdMob case.
         */
        assertTrue(adapter is PrebidInterstitialAdapter2)
        adapter.onAdLoaded(ad)
        adapter.onAdDisplayed(ad)
        waitUntil { standIn.received("/api/init").isNotEmpty() }
        assertEquals(listOf("pb-g", "https://prebid.example/gam"), standIn.received("/api/init").single().fields.let { listOf(it["cid"], it["url"]) })
        page.loadBadScript()
        waitUntil { told.isNotEmpty() }
        assertEquals(AdStateResult.BLOCKED, adapter.getAdState())
        adapter.release()
    }

    /** Prebid's MAX adapter keeps the ad's Prebid id in MAX's extras. */
    private class PrebidMaxAd(val extras: Map<String, String>, val task: BaseNetworkTask)

    @Test
    fun theBidsMarkupAndTheMediationChooseTheAdapterAndItsReflectionIds() {
        server = startSdk(app, JSONObject().put("prebid", JSONObject().put("interstitial", JSONObject().put("prebid", prebidSection))))
        /**
         * MAX's extras point at imp-1 under the response-id key, and the imp-1 bid carries VAST
         * markup.
         */
        val maxAd = PrebidMaxAd(mapOf("PrebidMaxMediationAdapterExtraResponseId" to "imp-1"), BaseNetworkTask(bids("<?xml version=\"1.0\"?><VAST/>")))
        val vast = AdNetworkParams(EventsBridge(), AdInfo(AdSdk.MAX, maxAd, AdFormat.INTERSTITIAL, "unit-p"), maxAd, EventBus(AdScopeProvider.createScope()),
            adData = FixedBiddingHolder(maxAd))
        // The factory names Prebid as the serving network; MAX, which wrapped the ad, still picks the ids.
        assertTrue(AdAdapterFactory.createInterstitialAdapter(AdSdk.PREBID, vast) is PrebidVastAdapter)
        val factory = AdapterFactory()
        /**
         * MAX with VAST markup gets three ids: webview, dialog and exoplayer.
         */
        assertEquals(PrebidMediationRefIdParams(ReflectionId.PREBID_MAX_INTERSTITIAL_VAST_WEBVIEW,
            ReflectionId.PREBID_MAX_INTERSTITIAL_VAST_DIALOG, ReflectionId.PREBID_MAX_INTERSTITIAL_VAST_EXOPLAYER),
            factory.buildConfigFor(vast, AdDataType.VAST))
        /**
         * AdMob with MRAID gets only webview and dialog ids; the empty markup does not matter,
         * since the data type is passed in.
         */
        assertEquals(PrebidMediationRefIdParams(ReflectionId.PREBID_ADMOB_INTERSTITIAL_MRAID_WEBVIEW, ReflectionId.PREBID_ADMOB_INTERSTITIAL_MRAID_DIALOG),
            factory.buildConfigFor(params(ad("")), AdDataType.MRAID))
        // Another mediation, or markup that is neither, gets no ids.
        assertEquals(PrebidMediationRefIdParams(), factory.buildConfigFor(params(ad(""), AdSdk.GAM), AdDataType.VAST))
        /**
         * The same MAX params with JSON data get the empty params.
         */
        assertEquals(PrebidMediationRefIdParams(), factory.buildConfigFor(vast, AdDataType.JSON))
    }

    @Test
    fun bannerOfABadScriptIsBlockedAndReportedWithItsWinningBidsCreative() {
        // Only a wv section, under prebid, banner, prebid.
        val banner = JSONObject().put("prebid", JSONObject().put("wv", JSONObject().put("md", 2)))
        val standIn = startSdk(app, JSONObject().put("prebid", JSONObject().put("banner", banner)))
        server = standIn
        waitUntil { RemoteConfig.blockListConfig.domains.has("bad.example") }
        // Two bids priced 0.2 and 0.9; the report is expected to name pb-b, the higher-priced one,
        // not low.
        val view = BannerView(app, "config-b").apply {
            setBidResponse(BidResponse(JSONObject().put("seatbid", JSONArray().put(JSONObject().put("bid", JSONArray()
                .put(JSONObject().put("price", 0.2).put("crid", "low").put("adm", "<div>low</div>"))
                .put(JSONObject().put("price", 0.9).put("crid", "pb-b").put("adm", "<div>win</div>"))))).toString()))
        }
        val page = cleanAdPage(app, "https://prebid.example/banner")
        // The page sits inside the BannerView, which is the ad object the adapter is given.
        view.addView(page)
        val told = mutableListOf<List<AdBlockReason>>()
        // As the Prebid banner wrapper hands it to the factory once the BannerView has loaded.
        val params = AdNetworkParams(EventsBridge(), AdInfo(AdSdk.PREBID, view, AdFormat.BANNER, "unit-b"), view,
            EventBus(AdScopeProvider.createScope()), { _, _, _, reasons -> told.add(reasons!!.toList()) })
        val adapter = AdAdapterFactory.createBannerAdapter(AdSdk.PREBID, params)!!
        // Only onAdLoaded is called; no display call is needed before the init report.
        adapter.onAdLoaded(view)

        waitUntil { standIn.received("/api/init").isNotEmpty() }
        val init = standIn.received("/api/init").single().fields
        assertEquals(listOf("pb-b", "https://prebid.example/banner"), listOf(init["cid"], init["url"]))
        page.loadBadScript()
        waitUntil { told.isNotEmpty() }
        assertEquals(listOf(listOf(AdBlockReason.BLOCKED_DOMAIN)), told)
        assertEquals(AdStateResult.BLOCKED, adapter.getAdState())
        adapter.release()
    }

    /** A Prebid rewarded ad unit whose ad is showing in its page. */
    private class ShownRewardedUnit(context: android.content.Context, val page: android.webkit.WebView) : RewardedAdUnit(context, "config-r")

    @Test
    fun rewardedAdOfABadScriptIsBlockedAndReportedWithItsWinningBidsCreative() {
        /**
         * The wv section here has a vastMD key instead of md.
         */
        val standIn = startSdk(app, JSONObject().put("prebid", JSONObject().put("rewarded", JSONObject().put("prebid",
            JSONObject().put("wv", JSONObject().put("vastMD", 2))))))
        server = standIn
        waitUntil { RemoteConfig.blockListConfig.domains.has("bad.example") }
        val page = cleanAdPage(app, "https://prebid.example/rewarded")
        /**
         * One bid, so pb-r is both the only and the winning bid.
         */
        val unit = ShownRewardedUnit(app, page).apply { setBidResponse(BidResponse(JSONObject().put("seatbid", JSONArray().put(JSONObject().put("bid", JSONArray()
            .put(JSONObject().put("price", 0.4).put("crid", "pb-r").put("adm", "<div>reward</div>"))))).toString())) }
        val told = mutableListOf<List<AdBlockReason>>()
        val adapter = AdAdapterFactory.createRewardedAdapter(AdSdk.PREBID, AdNetworkParams(EventsBridge(),
            AdInfo(AdSdk.PREBID, unit, AdFormat.REWARDED, "unit-r"), unit, EventBus(AdScopeProvider.createScope()),
            { _, _, _, reasons -> told.add(reasons!!.toList()) }))!!
        adapter.onAdLoaded(unit)

        waitUntil { standIn.received("/api/init").isNotEmpty() }
        assertEquals("pb-r", standIn.received("/api/init").single().fields["cid"])
        page.loadBadScript()
        waitUntil { told.isNotEmpty() }
        assertEquals(AdStateResult.BLOCKED, adapter.getAdState())
        adapter.release()
    }

    @Test
    fun aGamBannerWonByAPrebidBidIsVerifiedByTheAdapterOfItsBidsMarkup() {
        val standIn = startSdk(app, JSONObject().put("gam", JSONObject().put("banner", JSONObject().put("prebid", prebidSection))))
        server = standIn
        waitUntil { RemoteConfig.blockListConfig.domains.has("bad.example") }
        // VAST markup is expected to pick PrebidBannerAdapter3, MRAID script markup
        // PrebidBannerAdapter2.
        for ((markup, kind) in listOf("<?xml version=\"1.0\"?><VAST/>" to PrebidBannerAdapter3::class.java,
                "<script src=\"mraid.js\"></script>" to PrebidBannerAdapter2::class.java)) {
            // Each pass's url is named after its adapter class, so its init report can be told
            // apart from the other pass's.
            val url = "https://prebid.example/" + kind.simpleName
            val page = cleanAdPage(app, url)
            val ad = ad(markup, page)
            // A fresh list per pass, so the first pass's report cannot satisfy the second pass's
            // wait.
            val told = mutableListOf<List<AdBlockReason>>()
            // The GAM banner wrapper hands the factory the network that served; the in-app bid sends it to Prebid.
            val adapter = AdAdapterFactory.createBannerAdapter(AdSdk.GAM, params(ad, AdSdk.GAM, told, AdFormat.BANNER))!!
            assertEquals(kind, adapter.javaClass)
            adapter.onAdLoaded(ad)
            waitUntil { standIn.received("/api/init").any { it.fields["url"] == url } }
            // Both passes go through bids(), so each report names pb-7.
            assertEquals("pb-7", standIn.received("/api/init").single { it.fields["url"] == url }.fields["cid"])
            page.loadBadScript()
            waitUntil { told.isNotEmpty() }
            assertEquals(listOf(listOf(AdBlockReason.BLOCKED_DOMAIN)), told)
            assertEquals(AdStateResult.BLOCKED, adapter.getAdState())
            adapter.release()
        }
    }

    @Test
    fun aGamBannerWonByAPrebidJsonBidIsBlockedWhenItsJsonNamesABlockedDomain() {
        server = startSdk(app, JSONObject().put("gam", JSONObject().put("banner", JSONObject().put("prebid", prebidSection))))
        waitUntil { RemoteConfig.blockListConfig.domains.has("bad.example") }
        // A clean click link should end VERIFIED and one on bad.example BLOCKED.
        for ((link, state) in listOf("https://clean.example/go" to AdStateResult.VERIFIED, "https://bad.example/go" to AdStateResult.BLOCKED)) {
            // The markup is JSON with a title and a click URL, not HTML, VAST or MRAID.
            val ad = ad(JSONObject().put("title", "Hi").put("clickurl", link).toString())
            val told = mutableListOf<List<AdBlockReason>>()
            val adapter = AdAdapterFactory.createBannerAdapter(AdSdk.GAM, params(ad, AdSdk.GAM, told, AdFormat.BANNER))!!
            assertTrue(adapter is PrebidGamBannerJsonAdNetwork)
            // The loaded ad is a FrameLayout holding a page.
            adapter.onAdLoaded(android.widget.FrameLayout(app).apply { addView(cleanAdPage(app, "https://prebid.example/json")) })
            // The state is read right after onAdLoaded, without waiting, in both passes.
            assertEquals(state, adapter.getAdState())
            if (state == AdStateResult.BLOCKED) waitUntil { told.isNotEmpty() }
            // The clean pass expects no report at all.
            assertEquals(if (state == AdStateResult.BLOCKED) listOf(listOf(AdBlockReason.BLOCKED_DOMAIN)) else listOf(), told)
            adapter.release()
        }
    }

    /** GAM's side of a Prebid banner: the banner GAM rendered, none when Prebid's bid won. */
    private class GamSide : org.prebid.mobile.rendering.bidding.interfaces.BannerEventHandler {
        @JvmField var embeddedBanner: Any? = null
    }

    @Test
    fun aPrebidBannerViewIsVerifiedByItsWinningBidAndItsCallbacksReachThePublisher() {
        val standIn = startSdk(app, JSONObject().put("prebid", JSONObject().put("banner", JSONObject().put("prebid", prebidSection))))
        server = standIn
        val events = mutableListOf<String>()
        // Built with GamSide as the event handler, whose embeddedBanner stays null.
        val view = BannerView(app, "config-v", GamSide()).apply {
            setBidResponse(BidResponse(JSONObject().put("seatbid", JSONArray().put(JSONObject().put("bid", JSONArray()
                .put(JSONObject().put("price", 0.9).put("crid", "pb-v").put("w", 320).put("h", 50).put("adm", "<div>win</div>"))))).toString()))
            addView(cleanAdPage(app, "https://prebid.example/view"))
            setBannerListener(object : org.prebid.mobile.api.rendering.listeners.BannerViewListener {
                override fun onAdLoaded(bannerView: BannerView) { events.add("loaded") }
                override fun onAdDisplayed(bannerView: BannerView) { events.add("displayed") }
                override fun onAdFailed(bannerView: BannerView, exception: org.prebid.mobile.api.exceptions.AdException) { events.add("failed") }
                override fun onAdClicked(bannerView: BannerView) { events.add("clicked") }
                override fun onAdClosed(bannerView: BannerView) { events.add("closed") }
            })
        }
        // The controller is expected to be a PrebidBannerAdapter4, and must exist before loadAd so
        // it sees the load.
        val controller = BannerAdFactory.createBannerAd(MediationParams(AdSdk.PREBID, EventsBridge(), view, null, null, null, null))
            as PrebidBannerAdapter4
        // Loading is expected to bring the init report and the publisher's loaded event.
        view.loadAd()
        waitUntil { standIn.received("/api/init").isNotEmpty() }
        assertEquals("pb-v", standIn.received("/api/init").single().fields["cid"])
        // The banner's size is the bid's width and height.
        val analytics = (controller.adapter as PrebidBannerAdapter).adNetworkParams.mediatorExtraData.adAnalytics!!
        assertEquals(listOf(320, 50), listOf(analytics.width, analytics.height))
        // Displayed, clicked and closed go through the controller's internal listener. The
        // publisher listener is expected to get them in that order, after the loaded event from
        // loadAd.
        controller.getInternalListener().apply { onAdDisplayed(view); onAdClicked(view); onAdClosed(view) }
        assertEquals(listOf("loaded", "displayed", "clicked", "closed"), events)
        // Destroyed at the end, as other tests release their adapters.
        controller.destroy()
    }

    @Test
    fun aPrebidBannerViewWithoutAnAdServersEventHandlerStillTellsThePublisherItLoaded() {
        server = startSdk(app, JSONObject().put("prebid", JSONObject().put("banner", JSONObject().put("prebid", prebidSection))))
        val events = mutableListOf<String>()
        // No event handler is passed to this BannerView.
        val view = BannerView(app, "config-s").apply {
            setBidResponse(BidResponse(JSONObject().put("seatbid", JSONArray().put(JSONObject().put("bid", JSONArray()
                .put(JSONObject().put("price", 0.9).put("crid", "pb-s").put("adm", "<div>win</div>"))))).toString()))
            setBannerListener(object : org.prebid.mobile.api.rendering.listeners.BannerViewListener {
                override fun onAdLoaded(bannerView: BannerView) { events.add("loaded") }
                override fun onAdDisplayed(bannerView: BannerView) {}
                override fun onAdFailed(bannerView: BannerView, exception: org.prebid.mobile.api.exceptions.AdException) {}
                override fun onAdClicked(bannerView: BannerView) {}
                override fun onAdClosed(bannerView: BannerView) {}
            })
        }
        val controller = BannerAdFactory.createBannerAd(MediationParams(AdSdk.PREBID, EventsBridge(), view, null, null, null, null))!!
        view.loadAd()
        // Only loaded is expected, right after loadAd with no waiting.
        assertEquals(listOf("loaded"), events)
        controller.destroy()
    }

    /**
     * Holds the bid's targeting keywords, the value the AdConfig below returns as bidding.
     */
    private class Targeting(val keywords: Map<String, String>)

    @Test
    fun aGamAdIsTheCachedPrebidBidWhenItsCacheIdMatches() {
        server = startSdk(app, JSONObject().put("gam", JSONObject().put("interstitial", JSONObject().put("prebid", JSONObject()
            .put("ad_uuid_regex_list", JSONArray().put(JSONObject().put("reg", "(?<=hb_cache_id=)[\\w-]+"))).put("p_data", JSONObject().put("md", 2))))))
        /**
         * Builds GAM params whose bidding for any unit is bid, then resolves the creative string
         * through CacheIdResolver; null means the creative is not taken for the Prebid ad.
         */
        fun resolve(bid: Any?, creative: String): CacheStrategy? {
            val params = AdNetworkParams(EventsBridge(), AdInfo(AdSdk.GAM, Any(), AdFormat.INTERSTITIAL, "unit-g"), Any(),
                EventBus(AdScopeProvider.createScope()), adData = object : AdConfig {
                    override fun getEmptyBidding(adFormat: AdFormat, mediationAdUnitId: String): Any? = null
                    override fun getBiddingValue(adFormat: AdFormat, mediationAdUnitId: String): Any? = bid
                })
            return CacheIdResolver(params).resolve(object : MetaDataExtractor2<Any> { override fun getExtractedData() = creative })
        }
        val creative = "https://ads.example/render?hb_cache_id=c-42&hb_pb=1.00"
        /**
         * The id from the creative, c-42, equals the bid's hb_cache_id, so an InterstitialCache
         * with uuid c-42 is expected.
         */
        assertEquals("c-42", (resolve(Targeting(mapOf("hb_cache_id" to "c-42", "hb_pb" to "1.00")), creative) as InterstitialCache).uuid)
        // The bid's hb_uuid may carry the id instead.
        assertTrue(resolve(Targeting(mapOf("hb_uuid" to "c-42")), creative) is InterstitialCache)
        // Another cache id, or no bid for the ad unit: not the Prebid ad.
        assertEquals(null, resolve(Targeting(mapOf("hb_cache_id" to "c-41")), creative))
        /**
         * With no bidding at all the result is null, even though the creative carries a cache id.
         */
        assertEquals(null, resolve(null, creative))
    }

    @Test
    fun aNativeBidIsTheOneCachedUnderItsIdOrTheFirstWithAllTargetingKeys() {
        // Each bid carries native JSON markup and its own Prebid targeting.
        fun bid(crid: String, targeting: JSONObject) = JSONObject().put("crid", crid).put("adm", "{\"native\":{}}")
            .put("ext", JSONObject().put("prebid", JSONObject().put("targeting", targeting)))
        // partial lacks hb_bidder, full has hb_pb, hb_bidder and hb_cache_id, and by-uuid has only
        // hb_uuid.
        val response = JSONObject().put("seatbid", JSONArray().put(JSONObject().put("bid", JSONArray()
            .put(bid("partial", JSONObject().put("hb_pb", "1.0").put("hb_cache_id", "c-1")))
            .put(bid("full", JSONObject().put("hb_pb", "2.0").put("hb_bidder", "b").put("hb_cache_id", "c-2")))
            .put(bid("by-uuid", JSONObject().put("hb_uuid", "u-3")))))).toString()
        // An empty Bundle, so the ad carries no Prebid id and the bid is chosen only by cache id
        // or targeting.
        val ad = PrebidAdMobAd(Bundle(), BaseNetworkTask(response), null)
        // Builds PlacementParams for the given cache id, extracts from a weak reference to the ad,
        // and reads the creative id.
        fun crid(cacheId: String) = PlacementParams(AdNetworkParams(EventsBridge(), AdInfo(AdSdk.PREBID, ad, AdFormat.NATIVE, "unit-n"), ad,
            EventBus(AdScopeProvider.createScope())), cacheId).apply { extract(java.lang.ref.WeakReference(ad)) }.creativeId
        // c-1 picks partial by its hb_cache_id even though it lacks hb_bidder. u-3 picks by-uuid
        // through hb_uuid. An empty id falls back to full, the first bid with every key. c-9
        // matches nothing and gives an empty id.
        assertEquals(listOf("partial", "by-uuid", "full", ""), listOf(crid("c-1"), crid("u-3"), crid(""), crid("c-9")))
    }

    /** A GAM native ad whose click URL names the Prebid cache id of the bid that won it; the bid holder as the publisher's bidding keeps it. */
    private class GamNativeAd(val clickUrl: String)
    /**
     * The publisher's bidding: targeting keywords plus the bid request task.
     */
    private class NativeBid(val keywords: Map<String, String>, val task: BaseNetworkTask)

    @Test
    fun aNativeAdWonByAnInAppBidIsHeldWithTheBidCachedUnderItsCacheId() {
        server = startSdk(app, JSONObject().put("gam", JSONObject().put("native", JSONObject().put("prebid", JSONObject()
            .put("ad_uuid_regex_list", JSONArray().put(JSONObject().put("reg", "(?<=hb_cache_id=)[\\w-]+")))
            .put("ad_data", JSONObject().put("md", 2)).put("p_data", JSONObject().put("md", 2))))))
        fun bid(crid: String, cacheId: String) = JSONObject().put("crid", crid).put("adm", "{\"native\":{}}").put("ext", JSONObject()
            .put("prebid", JSONObject().put("targeting", JSONObject().put("hb_pb", "1.0").put("hb_bidder", "b").put("hb_cache_id", cacheId))))
        /**
         * Two bids: other cached under c-1 and won under c-2.
         */
        val response = JSONObject().put("seatbid", JSONArray().put(JSONObject().put("bid", JSONArray().put(bid("other", "c-1")).put(bid("won", "c-2"))))).toString()
        /**
         * The ad's click URL always names c-2; only the cache id in the publisher's bidding
         * changes between calls.
         */
        fun adapter(bidCacheId: String): AdapterInfo? {
            val ad = GamNativeAd("https://ads.example/native?hb_cache_id=c-2&hb_pb=1.0")
            val bidding = NativeBid(mapOf("hb_cache_id" to bidCacheId), BaseNetworkTask(response))
            // The factory takes the GAM native arguments directly, with an AdConfig that returns
            // the NativeBid for any unit.
            return AdAdapterFactory.createNativeAdapter(AdSdk.GAM, "unit-n", true, "gam", AdInfo(AdSdk.GAM, ad, AdFormat.NATIVE, "unit-n"), ad, object : AdConfig {
                override fun getEmptyBidding(adFormat: AdFormat, mediationAdUnitId: String): Any? = null
                override fun getBiddingValue(adFormat: AdFormat, mediationAdUnitId: String): Any? = bidding
            })
        }
        /**
         * When the bidding's cache id matches the click URL's c-2, the adapter's ad data is a
         * PrebidBannerAdData.
         */
        val holder = adapter("c-2")!!.adData as PrebidBannerAdData
        holder.onAdLoaded(null)
        /**
         * After onAdLoaded, the creative id is won, the crid of the bid cached under c-2.
         */
        assertEquals("won", holder.getCreativeId(null))
        // The publisher's bid is cached under another id: the factory's own GAM native holder takes the ad.
        assertTrue(adapter("c-9")!!.adData is AdMobGamNativeAdapter)
    }
}
