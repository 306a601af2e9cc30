/*
 * Each test starts the SDK with startSdk, passing a JSON config keyed by network, then drives
 * AdAdapterFactory's resolve or create methods. It then checks three things: what the server
 * received on /api/event or /api/report, what the AHListener added to told, and the adapter's
 * state. Reports arrive later than the calls that cause them, so tests wait with waitUntil and
 * idle the main looper before they assert activity or adapter state. tearDown cancels services,
 * stops the server and clears the appharbr.endpoint property, so no test sees another's server or
 * endpoint.
 */
package p.haeg.adcore

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.appharbr.sdk.configuration.AHSdkConfiguration
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AdStateResult
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.listeners.AHListener
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import p.haeg.adcore.server.SdkServerStandIn

/** AdAdapterFactory as the mediation wrappers call it: which network served an ad, and that network's adapter verifying it. */
@RunWith(RobolectricTestRunner::class)
class AdAdapterFactoryTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private var server: SdkServerStandIn? = null
    /**
     * Each AHListener call adds "unitId [reasons]", so a test can compare what was reported for
     * each unit.
     */
    private val told = mutableListOf<String>()

    @After
    fun tearDown() {
        cancelServices()
        server?.stop()
        System.clearProperty("appharbr.endpoint")
    }

    /**
     * Passes false as the factory's third argument, and the interstitial format unless another is
     * given.
     */
    private fun resolve(adLibSdk: AdSdk, unit: String, adapterName: String, format: AdFormat = AdFormat.INTERSTITIAL) =
        AdAdapterFactory.resolveAdSdk(adLibSdk, unit, false, adapterName, format)

    @Test
    fun theServingNetworkIsTheConfiguredAdUnitsElseTheMediationAdapters() {
        // Four networks have config entries; there is none for chartboost, and the null further
        // down depends on that.
        server = startSdk(app, JSONObject().put("facebook", JSONObject()).put("inmobi", JSONObject()).put("admob", JSONObject()).put("gam", JSONObject()))
        // Ad units are listed per network and format: unit-fb as an interstitial for
        // AdSdk.FACEBOOK and unit-g as a banner for AdSdk.GAM.
        SdkState.setSdkConfiguration(AHSdkConfiguration.Builder("key-1")
            .withAdUnits(AdSdk.FACEBOOK, AdFormat.INTERSTITIAL, "unit-fb").withAdUnits(AdSdk.GAM, AdFormat.BANNER, "unit-g").build())

        // A listed ad unit wins over the adapter's name; AdMob and GAM stand for each other.
        assertEquals(AdSdk.FACEBOOK, resolve(AdSdk.ADMOB, "unit-fb", "com.google.ads.mediation.admob.AdMobAdapter"))
        // unit-g is listed as a banner, so the unit wins over the inmobi adapter name, and because
        // the caller is ADMOB the answer is ADMOB.
        assertEquals(AdSdk.ADMOB, resolve(AdSdk.ADMOB, "unit-g", "com.google.ads.mediation.inmobi.InMobiMediationAdapter", AdFormat.BANNER))
        // With an unlisted unit the adapter name decides, and a GAM caller keeps GAM.
        assertEquals(AdSdk.GAM, resolve(AdSdk.GAM, "unit-x", "com.google.ads.mediation.admob.AdMobAdapter"))
        assertEquals(AdSdk.INMOBI, resolve(AdSdk.ADMOB, "unit-x", "com.google.ads.mediation.inmobi.InMobiMediationAdapter"))
        // Facebook's interstitial units are listed and this one is not among them; Chartboost has no SDK config entry.
        assertNull(resolve(AdSdk.ADMOB, "unit-x", "com.google.ads.mediation.facebook.FacebookMediationAdapter"))
        assertNull(resolve(AdSdk.ADMOB, "unit-x", "com.google.ads.mediation.chartboost.ChartboostAdapter"))

        // An adapter of no known network is reported as not supported and gets no adapter.
        assertNull(resolve(AdSdk.ADMOB, "unit-x", "com.example.SomeAdapter"))
        // createBannerAdapter with the same unknown adapter name returns null and sends the second
        // unsupported-network event.
        val params = AdNetworkParams(EventsBridge(), AdInfo(AdSdk.ADMOB, Any(), AdFormat.BANNER, "unit-x"), null, EventBus(AdScopeProvider.createScope()))
        assertNull(AdAdapterFactory.createBannerAdapter(AdSdk.ADMOB, "unit-x", false, "com.example.SomeAdapter", params))
        // The count must reach 2, one event from resolve and one from createBannerAdapter, and the
        // first one's desc names the adapter class.
        waitUntil { server!!.received("/api/event").count { it.fields["lvl"] == "AD_NETWORK_NOT_SUPPORTED" } == 2 }
        assertTrue(server!!.received("/api/event").first { it.fields["lvl"] == "AD_NETWORK_NOT_SUPPORTED" }.fields["desc"].toString()
            .contains("com.example.SomeAdapter"))
    }

    /** The ad Audience Network hands the mediation, the JSON it was served with one field down. */
    private class FacebookAd(val payload: String)

    @Test
    fun facebookInterstitialLinkingABlockedDomainIsClosedAndReportedAndACleanOneShows() {
        /**
         * The interstitial's cid rule names ad_id as both key and value, which is how fb-7 in the
         * payload becomes the creativeId.
         */
        val cid = JSONObject().put("keys", JSONArray().put("ad_id")).put("value", "ad_id").put("md", 2)
        server = startSdk(app, JSONObject().put("facebook", JSONObject().put("interstitial", JSONObject().put("cid", cid))))
        val infos = mutableListOf<AdInfo>()
        /**
         * Each call builds a fresh activity holding a WebView, creates the adapter through the
         * factory and replays load and display. Idling the main looper runs posted work before the
         * test checks that mediatorExtraData now names AdSdk.FACEBOOK, although the AdInfo was
         * built with ADMOB.
         */
        fun show(unit: String, ad: FacebookAd): Pair<AdEventListener2, Activity> {
            val screen = Robolectric.buildActivity(Activity::class.java).setup().get()
            screen.setContentView(android.webkit.WebView(screen))
            val params = AdNetworkParams(EventsBridge(), AdInfo(AdSdk.ADMOB, ad, AdFormat.INTERSTITIAL, unit), ad,
                EventBus(AdScopeProvider.createScope()), AHListener { _, unitId, _, reasons -> told.add("$unitId ${reasons!!.toList()}") })
            val adapter = AdAdapterFactory.createInterstitialAdapter(AdSdk.ADMOB, unit, false,
                "com.google.ads.mediation.facebook.FacebookMediationAdapter", params)!!
            assertTrue(adapter is FacebookInterstitialAdapter)
            adapter.onAdLoaded(ad)
            adapter.onAdDisplayed(ad)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(AdSdk.FACEBOOK, params.mediatorExtraData.adSdk)
            infos.add(params.mediatorExtraData)
            return adapter to screen
        }

        /**
         * The test expects this click url to be blocked: the adapter state becomes BLOCKED, its
         * activity is finishing, the listener is told once, and the report's desc carries the url.
         */
        val (bad, badScreen) = show("unit-bad", FacebookAd("""{"ad_id":"fb-7","click":"https://landing.bad.example/x"}"""))
        waitUntil { server!!.received("/api/report").isNotEmpty() }
        assertEquals(AdStateResult.BLOCKED, bad.getAdState())
        assertTrue(badScreen.isFinishing)
        assertEquals(listOf("unit-bad [BLOCKED_DOMAIN]"), told)
        assertEquals("https://landing.bad.example/x", server!!.received("/api/report").single().fields["desc"])
        assertEquals("fb-7", infos[0].creativeId)

        /**
         * The second ad has another domain and is shown: its state stays UNKNOWN, its screen stays
         * open, and told still holds only the first entry.
         */
        val (clean, cleanScreen) = show("unit-ok", FacebookAd("""{"ad_id":"fb-8","click":"https://landing.fine.example/x"}"""))
        assertEquals(AdStateResult.UNKNOWN, clean.getAdState())
        assertFalse(cleanScreen.isFinishing)
        assertEquals("fb-8", infos[1].creativeId)
        assertEquals(1, told.size)
        /**
         * Releasing both adapters and idling lets queued main-thread work finish inside this test.
         */
        bad.release()
        clean.release()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** InMobi's banner view, the JSON it was served with kept in a field. */
    private class InMobiBanner(context: android.content.Context, val payload: String) : android.widget.FrameLayout(context)

    @Test
    fun inMobiBannerLoadingABlockedPageIsReportedAndItsCreativeIdReadFromItsJson() {
        /**
         * This uses the same key rule as the interstitial, but under data for banners, so
         * creativeId in the payload gives im-3.
         */
        val data = JSONObject().put("keys", JSONArray().put("creativeId")).put("value", "creativeId").put("md", 2)
        server = startSdk(app, JSONObject().put("inmobi", JSONObject().put("banner", JSONObject().put("data", data))))
        val banner = InMobiBanner(app, """{"creativeId":"im-3"}""")
        /**
         * The page the test expects to be blocked is loaded into a WebView inside the banner.
         */
        banner.addView(android.webkit.WebView(app).apply { loadUrl("https://ads.bad.example/banner.html") })
        val params = AdNetworkParams(EventsBridge(), AdInfo(AdSdk.ADMOB, banner, AdFormat.BANNER, "unit-b"), banner,
            EventBus(AdScopeProvider.createScope()), AHListener { _, unitId, _, reasons -> told.add("$unitId ${reasons!!.toList()}") })
        val adapter = AdAdapterFactory.createBannerAdapter(AdSdk.ADMOB, "unit-b", false, "com.google.ads.mediation.inmobi.InMobiMediationAdapter", params)!!
        assertTrue(adapter is InMobiBannerAdapter)
        /**
         * Only onAdLoaded is replayed, yet a report and the BLOCKED state still follow.
         */
        adapter.onAdLoaded(banner)

        waitUntil { server!!.received("/api/report").isNotEmpty() }
        assertEquals(AdStateResult.BLOCKED, adapter.getAdState())
        assertEquals(listOf("unit-b [BLOCKED_DOMAIN]"), told)
        assertEquals("im-3", params.mediatorExtraData.creativeId)
        adapter.release()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun adColonyBannerThatAdMobMediatesIsReportedWithTheCreativeItsPlayerReads() {
        val data = JSONObject().put("keys", JSONArray().put("creativeId")).put("value", "creativeId").put("md", 2)
        // The config sits under adcolony, while the banner reuses the InMobiBanner class with an
        // ac-3 payload.
        server = startSdk(app, JSONObject().put("adcolony", JSONObject().put("banner", JSONObject().put("data", data))))
        val banner = InMobiBanner(app, """{"creativeId":"ac-3"}""")
        banner.addView(android.webkit.WebView(app).apply { loadUrl("https://ads.bad.example/banner.html") })
        val params = AdNetworkParams(EventsBridge(), AdInfo(AdSdk.ADMOB, banner, AdFormat.BANNER, "unit-a"), banner,
            EventBus(AdScopeProvider.createScope()), AHListener { _, unitId, _, reasons -> told.add("$unitId ${reasons!!.toList()}") })
        // The inmobi-style banner class does not matter here: the adapter name alone selects
        // AdColonyBannerAdapter.
        val adapter = AdAdapterFactory.createBannerAdapter(AdSdk.ADMOB, "unit-a", false, "com.google.ads.mediation.adcolony.AdColonyMediationAdapter", params)!!
        assertTrue(adapter is AdColonyBannerAdapter)
        adapter.onAdLoaded(banner)

        waitUntil { server!!.received("/api/report").isNotEmpty() }
        // The report's cid field carries ac-3, read from the banner's payload.
        assertEquals(listOf("unit-a [BLOCKED_DOMAIN]"), told)
        // Its player (BannerAdWrapper) read the creative id from the banner's data.
        assertEquals("ac-3", server!!.received("/api/report").single().fields["cid"])
        adapter.release()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** An InMobi native ad, the JSON it was served with kept in a field. */
    private class InMobiNative(val pubContent: String)

    @Test
    fun nativeHoldersFromTheFactoryGiveTheControllerTheAdsJsonAndCreativeId() {
        /**
         * landingURL is the extraction key while value and crid both point at adId; the assertions
         * below read landingURL through extractData and adId through extractBlockData and
         * getCreativeId.
         */
        val jData = JSONObject().put("keys", JSONArray().put("landingURL")).put("value", "adId").put("md", 2)
        server = startSdk(app, JSONObject().put("inmobi", JSONObject().put("native", JSONObject().put("j_data", jData).put("crid", JSONObject().put("key", "adId")))).put("mintegral", JSONObject()))
        val ad = InMobiNative("""{"adId":"im-n1","landingURL":"https://shop.bad.example/p"}""")
        /**
         * Native creation returns an info object whose event listener is the holder; this call
         * passes true where the other tests pass false, and null as its last argument.
         */
        val info = AdAdapterFactory.createNativeAdapter(AdSdk.INMOBI, "unit-n", true, "inmobi", AdInfo(AdSdk.INMOBI, ad, AdFormat.NATIVE, "unit-n"), ad, null)!!
        val holder = info.getEventListener()!!
        holder.onAdLoaded(ad)
        /**
         * extractData with the holder's extraction params returns the payload, whose landingURL is
         * the shop url.
         */
        assertEquals("https://shop.bad.example/p", info.getDataProvider().extractData(ad, holder.getExtractionParams())!!.getString("landingURL"))
        assertEquals("im-n1", holder.getCreativeId(null))
        assertEquals("im-n1", info.getDataProvider().extractBlockData(ad)!!.getString("adId"))
        // A network whose native holder is a BaseNativeAd is read by the controller through the holder's own members.
        val mintegral = AdAdapterFactory.createNativeAdapter(AdSdk.MINTEGRAL, "unit-m", true, "mintegral", AdInfo(AdSdk.MINTEGRAL, ad, AdFormat.NATIVE, "unit-m"), ad, null)
        assertEquals(AdSdk.MINTEGRAL, mintegral!!.getEventListener()!!.getAdNetwork())
        assertEquals("unit-m", mintegral.getEventListener()!!.getAdUnitId())
    }
}
