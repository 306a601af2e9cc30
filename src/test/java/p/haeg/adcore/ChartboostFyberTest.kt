/*
 * Runs Chartboost, DT Exchange, Facebook and InMobi ads through the adapter factories and
 * BannerAdFactory, against the SDK server that startSdk returns. It checks which adapter class
 * each factory picks, how a block verdict reaches the AHListener and the server's report endpoint,
 * and which creative id is read. Each test stores its server in server, and tearDown cancels
 * services, stops that server and clears the appharbr.endpoint property, so no test inherits
 * another's endpoint or running work. Verdicts arrive asynchronously, so each test polls with
 * waitUntil before asserting.
 */
package p.haeg.adcore

import android.app.Application
import android.widget.FrameLayout
import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AdStateResult
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.listeners.AHListener
import com.appharbr.sdk.engine.mediators.fyber.banner.FyberBannerWrapper
import com.chartboost.sdk.view.CBImpressionActivity
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.banner.BannerError
import com.fyber.fairbid.ads.banner.BannerListener
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import p.haeg.adcore.server.SdkServerStandIn

/** Chartboost and Fyber ads verified by the network adapters that AdAdapterFactory names for them. */
@RunWith(RobolectricTestRunner::class)
class ChartboostFyberTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private var server: SdkServerStandIn? = null
    private val told = mutableListOf<String>()
    /**
     * Each block adds one line of the form unit then reason list, for example unit-c
     * [BLOCKED_DOMAIN]. The tests compare these lines in order, and reasons is required to be
     * non-null.
     */
    private val listener = AHListener { _, unitId, _, reasons -> told.add("$unitId ${reasons!!.toList()}") }

    @After
    fun tearDown() {
        cancelServices()
        server?.stop()
        System.clearProperty("appharbr.endpoint")
    }

    /**
     * Each call builds a fresh EventsBridge and EventBus and stores markup as the AdInfo's
     * adResponse. The Chartboost factories choose their verifier from that markup; it defaults to
     * null.
     */
    private fun params(sdk: AdSdk, format: AdFormat, unit: String, ad: Any, markup: String? = null) =
        AdNetworkParams(EventsBridge(), AdInfo(sdk, ad, format, unit).apply { adResponse = markup }, ad, EventBus(AdScopeProvider.createScope()), listener)

    /** The ad Chartboost hands the mediation, its WebView two fields down. */
    private class Renderer(val view: Any)
    /**
     * The WebView is reached as ad, then renderer, then view.
     */
    private class ChartboostAd(val renderer: Renderer)

    @Test
    fun chartboostInterstitialWhosePageLoadsABlockedScriptIsBlockedAndVastAdsGoToTheVideoVerifiers() {
        // The interstitial wv section sets both jsonMD and vastMD to 3.
        val wv = JSONObject().put("jsonMD", 3).put("vastMD", 3)
        server = startSdk(app, JSONObject().put("chartboost", JSONObject().put("interstitial", JSONObject().put("wv", wv))))
        val page = cleanAdPage(app, "https://cb.example/ad")
        val ad = ChartboostAd(Renderer(page))
        // With no markup, the interstitial factory returns ChartboostInterstitialPlayer, which the
        // next line checks.
        val verifier = ChartboostInterstitialAdapterFactory().create(params(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL, "unit-c", ad))
        assertTrue(verifier is ChartboostInterstitialPlayer)
        verifier.onAdLoaded(ad)

        // The init request's url field equals the page's address, which shows the player found the
        // WebView two fields inside the ad before the bad script is loaded.
        waitUntil { server!!.received("/api/init").isNotEmpty() }
        assertEquals("https://cb.example/ad", server!!.received("/api/init").single().fields["url"])
        page.loadBadScript()
        waitUntil { told.isNotEmpty() }
        assertEquals(listOf("unit-c [BLOCKED_DOMAIN]"), told)
        assertEquals(AdStateResult.BLOCKED, verifier.getAdState())
        verifier.release()

        // The markup the mediation tells of picks the verifier: VAST video, or the web ad.
        val vast = "<?xml version=\"1.0\"?><VAST version=\"3.0\"/>"
        // For VAST markup the interstitial factory returns ChartboostInterstitialAdapter and the
        // rewarded factory returns ChartboostRewardedVerifier. Any other markup makes the rewarded
        // factory return ChartboostRewardedAdapter. A plain Any() ad suffices because only the
        // markup decides the choice.
        assertTrue(ChartboostInterstitialAdapterFactory().create(params(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL, "u", Any(), vast)) is ChartboostInterstitialAdapter)
        assertTrue(ChartboostRewardedAdapterFactory().create(params(AdSdk.CHARTBOOST, AdFormat.REWARDED, "u", Any(), vast)) is ChartboostRewardedVerifier)
        assertTrue(ChartboostRewardedAdapterFactory().create(params(AdSdk.CHARTBOOST, AdFormat.REWARDED, "u", Any(), "<div>mraid</div>")) is ChartboostRewardedAdapter)
    }

    @Test
    fun chartboostVideoAndRewardedAdsAreJudgedOnTheirScreenAndBlocked() {
        // This config uses md rather than jsonMD, and the same wv object serves both the rewarded
        // and interstitial sections.
        val wv = JSONObject().put("md", 3).put("vastMD", 3)
        server = startSdk(app, JSONObject().put("chartboost", JSONObject().put("rewarded", JSONObject().put("wv", wv)).put("interstitial", JSONObject().put("wv", wv))))
        // The rewarded VAST verifier, the rewarded MRAID one and the interstitial VAST one, as the factory builds them.
        val verifiers = listOf(
            ChartboostRewardedAdapterFactory().create(params(AdSdk.CHARTBOOST, AdFormat.REWARDED, "unit-v", Any(), "<VAST/>")),
            ChartboostRewardedAdapterFactory().create(params(AdSdk.CHARTBOOST, AdFormat.REWARDED, "unit-m", Any(), "<div>mraid</div>")),
            ChartboostInterstitialAdapterFactory().create(params(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL, "unit-i", Any(), "<VAST/>")))
        // Each verifier gets its own CBImpressionActivity whose page loads a blocked script.
        // Waiting for BLOCKED before release keeps the told entries in loop order.
        for (verifier in verifiers) {
            val screen = Robolectric.buildActivity(CBImpressionActivity::class.java).setup().get()
            screen.setContentView(FrameLayout(screen).apply { addView(cleanAdPage(screen, "https://cb.example/video").apply { loadBadScript() }) })
            verifier.start()
            verifier.onAdDisplayed(screen)
            waitUntil { verifier.getAdState() == AdStateResult.BLOCKED }
            verifier.release()
        }
        assertEquals(listOf("unit-v [BLOCKED_DOMAIN]", "unit-m [BLOCKED_DOMAIN]", "unit-i [BLOCKED_DOMAIN]"), told)
    }

    /** A DT Exchange full-screen ad: its served JSON holds the creative id and the landing page. */
    private class FyberAd(val response: String)

    @Test
    fun fyberInterstitialLinkingABlockedDomainIsClosedAndReportedWithItsCreativeId() {
        /**
         * The cid entry looks up the key crid with md 2, which is the field holding dt-9 in the
         * ad's JSON.
         */
        val cid = JSONObject().put("keys", org.json.JSONArray().put("crid")).put("value", "crid").put("md", 2)
        server = startSdk(app, JSONObject().put("fyber", JSONObject().put("interstitial", JSONObject().put("cid", cid).put("wv", JSONObject().put("md", 2)))))
        /**
         * A plain Activity with a WebView as its content is the screen the verifier is expected to
         * finish once the ad is blocked.
         */
        val screen = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        screen.setContentView(android.webkit.WebView(screen))
        val ad = FyberAd("""{"crid":"dt-9","click":"https://landing.bad.example/x"}""")
        val params = params(AdSdk.FYBER, AdFormat.INTERSTITIAL, "spot-1", ad)
        val verifier = FyberInterstitialAdapterFactory().create(params)
        /**
         * Here onAdDisplayed receives the ad object itself rather than a screen.
         */
        verifier.onAdDisplayed(ad)

        waitUntil { verifier.getAdState() == AdStateResult.BLOCKED }
        assertTrue(screen.isFinishing)
        assertEquals(listOf("spot-1 [BLOCKED_DOMAIN]"), told)
        /**
         * The creative id read from the ad ends up in params.mediatorExtraData.
         */
        assertEquals("dt-9", params.mediatorExtraData.creativeId)
        verifier.release()
    }

    /** A DT Exchange banner view, the JSON it was served with kept in a field. */
    private class DtBanner(context: android.content.Context, val payload: String) : FrameLayout(context)

    @Test
    fun fyberBannerCallbacksReachThePublisherAndABlockedBannerIsReportedWithItsPlayersCreative() {
        /**
         * The banner's data entry looks up the key creativeId, which matches the DtBanner payload.
         */
        val data = JSONObject().put("keys", org.json.JSONArray().put("creativeId")).put("value", "creativeId").put("md", 2)
        server = startSdk(app, JSONObject().put("fyber", JSONObject().put("banner", JSONObject().put("data", data))))
        val events = mutableListOf<String>()
        /**
         * The publisher records each callback, so the test can check that every FairBid event was
         * forwarded, in order.
         */
        val publisher = object : BannerListener {
            override fun onError(placementId: String, error: BannerError) { events.add("error") }
            override fun onLoad(placementId: String) { events.add("load") }
            override fun onShow(placementId: String, impressionData: ImpressionData) { events.add("show") }
            override fun onClick(placementId: String) { events.add("click") }
            override fun onRequestStart(placementId: String) { events.add("request") }
        }
        val container = DtBanner(app, """{"creativeId":"dt-5"}""")
        /**
         * FyberBannerWrapper wraps the container with placement pl-1. The !! asserts that
         * BannerAdFactory returns a controller for FYBER.
         */
        val controller = BannerAdFactory.createBannerAd(MediationParams(AdSdk.FYBER, EventsBridge(), FyberBannerWrapper(container, "pl-1"), null, publisher, listener, null))!!
        // The publisher hands FairBid the wrapper's listener; FairBid calls it as the banner goes.
        val fairBid = controller.getAdLoadListener() as BannerListener
        fairBid.onRequestStart("pl-1")
        fairBid.onLoad("pl-1")
        /**
         * The web page joins the container after load and before show, so it is present when the
         * banner is shown.
         */
        val page = android.webkit.WebView(app).apply { loadUrl("https://ads.bad.example/banner.html") }
        container.addView(page)
        fairBid.onShow("pl-1", ImpressionData())
        fairBid.onClick("pl-1")

        /**
         * The report request marks the end of verification; its cid field carries the creative id.
         */
        waitUntil { server!!.received("/api/report").isNotEmpty() }
        assertEquals(AdStateResult.BLOCKED, controller.getAdState())
        assertEquals(listOf("request", "load", "show", "click"), events)
        assertEquals(listOf("pl-1 [BLOCKED_DOMAIN]"), told)
        // The banner's player (FyberBannerWrapper2) read its creative id from the banner's data.
        assertEquals("dt-5", server!!.received("/api/report").single().fields["cid"])
        /**
         * destroy ends the controller's work before tearDown stops the server.
         */
        controller.destroy()
    }

    /** The SDK's banner ad inside the banner view, its template values in a map. */
    private class ChartboostBanner(val values: Map<String, String>) : com.chartboost.sdk.ads.Ad {
        override fun getLocation() = "home"
    }
    private class BannerHolder(val ad: ChartboostBanner)

    @Test
    fun chartboostBannerCreativeIdAndMarkupAreReadFromItsTemplateData() {
        /**
         * The crid entry reads the {% params %} template value with md 3 and falls back to the
         * pattern capturing "crid":"..." when the value is not JSON.
         */
        val crid = JSONObject().put("key", "{% params %}").put("md", 3).put("reg", "(\"crid\":\"[^\"]*\")")
        val config = ChartboostConfig(JSONObject().put("banner", JSONObject().put("obj", JSONObject().put("md", 2)).put("crid", crid)))
        /**
         * Each call builds a new extractor and hands it a WeakReference to a holder, with the
         * values two fields inside it.
         */
        fun read(values: Map<String, String>) = ChartboostBannerExtractor(config).apply { extract(java.lang.ref.WeakReference(BannerHolder(ChartboostBanner(values)))) }

        // JSON data: its crid, and the markup decoded by its encoding.
        val json = read(mapOf("{% params %}" to """{"crid":"cb-1"}""", "{% adm %}" to "PGh0bWw+YWQ8L2h0bWw+", "{% encoding %}" to "base64"))
        /**
         * The id cb-1 comes from the JSON params, and the {% adm %} text is decoded by its base64
         * encoding.
         */
        assertEquals(listOf("cb-1", "<html>ad</html>"), listOf(json.getCreativeId(), json.getExtractedData()))
        // Data that is not JSON: the crid found by the config's pattern, the data kept as it is.
        val raw = read(mapOf("{% params %}" to """v=2;"crid":"cb-2";"""))
        /**
         * Here the pattern yields cb-2, and with no {% adm %} value the params text itself is the
         * extracted data.
         */
        assertEquals(listOf("cb-2", """v=2;"crid":"cb-2";"""), listOf(raw.getCreativeId(), raw.getExtractedData()))
    }

    @Test
    fun facebookBannerCallbacksReachThePublisherAndEachLoadIsVerifiedByTheFactorysAdapter() {
        // An empty facebook section is enough for the banner flow tested here.
        server = startSdk(app, JSONObject().put("facebook", JSONObject()))
        val events = mutableListOf<String>()
        val publisher = object : com.facebook.ads.AdListener {
            override fun onError(ad: com.facebook.ads.Ad, adError: com.facebook.ads.AdError) { events.add("error") }
            override fun onAdLoaded(ad: com.facebook.ads.Ad) { events.add("loaded") }
            override fun onAdClicked(ad: com.facebook.ads.Ad) { events.add("click") }
            override fun onLoggingImpression(ad: com.facebook.ads.Ad) { events.add("impression") }
        }
        // The placement fb-pl is the unit name that appears in told.
        val view = com.facebook.ads.AdView(app, "fb-pl")
        val controller = BannerAdFactory.createBannerAd(MediationParams(AdSdk.FACEBOOK, EventsBridge(), view, null, publisher, listener, null))!!
        // The publisher builds its load with the wrapper's listener; Audience Network calls it as the banner goes.
        val audienceNetwork = controller.getAdLoadListener() as com.facebook.ads.AdListener
        view.addView(android.webkit.WebView(app).apply { loadUrl("https://ads.bad.example/fb.html") })
        // Two loads arrive, and only the second names the wrapped view.
        audienceNetwork.onAdLoaded(com.facebook.ads.AdView(app, "other"))
        audienceNetwork.onAdLoaded(view)
        audienceNetwork.onLoggingImpression(view)
        audienceNetwork.onAdClicked(view)

        // Waiting for the report means verification has finished before the state and the
        // callbacks are checked.
        waitUntil { server!!.received("/api/report").isNotEmpty() }
        assertEquals(AdStateResult.BLOCKED, controller.getAdState())
        // A load of another view is neither verified nor the publisher's.
        assertEquals(listOf("loaded", "impression", "click"), events)
        assertEquals(listOf("fb-pl [BLOCKED_DOMAIN]"), told)
        controller.destroy()
    }

    /** A native ad of InMobi or Audience Network, its served JSON a field down. */
    private class NativeAd(val payload: String)

    @Test
    fun inMobiAndFacebookNativeHoldersTakeTheCreativeIdOfTheirNativeJson() {
        /**
         * The same native section, with j_data keys [crid] and md 2, is given to both inmobi and
         * facebook.
         */
        val native = JSONObject().put("j_data", JSONObject().put("keys", org.json.JSONArray().put("crid")).put("md", 2)).put("crid", JSONObject().put("key", "crid"))
        server = startSdk(app, JSONObject().put("inmobi", JSONObject().put("native", native)).put("facebook", JSONObject().put("native", native)))
        val inMobi = NativeAd("""{"crid":"im-3","title":"t"}""")
        /**
         * InMobiNativeAd is built with the ad and its info, while FacebookNativeBannerAdapter
         * below takes only the info. Both get the ad through onAdLoaded.
         */
        val inMobiAd = InMobiNativeAd(inMobi, AdInfo(AdSdk.INMOBI, inMobi, AdFormat.NATIVE, "n-1")).apply { onAdLoaded(inMobi) }
        val facebook = NativeAd("""{"crid":"fb-4"}""")
        val facebookAd = FacebookNativeBannerAdapter(AdInfo(AdSdk.FACEBOOK, facebook, AdFormat.NATIVE, "n-2")).apply { onAdLoaded(facebook) }
        /**
         * Each id comes from the crid field of its own payload, im-3 and fb-4.
         */
        assertEquals(listOf("im-3", "fb-4"), listOf(inMobiAd.getCreativeId(null), facebookAd.getCreativeId(null)))
    }
}
