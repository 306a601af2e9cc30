/*
 * Loads Google Mobile Ads interstitial, rewarded, rewarded-interstitial and banner ads and checks
 * how AppHarbr verifies them. The ads enter through the app's AdMobInterstitial wrapper,
 * AppHarbr.addInterstitial, or the rewarded, rewarded-interstitial and banner factories. start()
 * writes admob and gam format entries into the SDK config and starts the server. Before each load,
 * StandInAdServer.fill queues a response for the ad unit, and the domain of that response's image
 * decides whether the ad is blocked. adScreen builds the activity that a show started. Publisher
 * events go into lists that are compared in order, and report requests show which ads were
 * blocked.
 */
package p.haeg.adcore

import android.app.Activity
import android.app.Application
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.engine.listeners.AHListener
import com.appharbr.sdk.engine.mediators.admob.rewarded.AHAdMobRewardedAd
import com.appharbr.sdk.engine.mediators.gam.interstitial.AHGamInterstitialAd
import com.appharbr.sdk.engine.mediators.gam.rewardedinterstitial.AHGAMRewardedInterstitialAd
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.appharbr.sdk.engine.mediators.admob.rewardedinterstitial.AHAdmobRewardedInterstitialAd
import com.garlano.coreprovider.ads.domain.AdSdkNetwork
import com.garlano.coreprovider.ads.domain.InterstitialAdsConfiguration
import com.garlano.coreprovider.ads.domain.PaidAdType
import com.garlano.coreprovider.ads.domain.PaidAdValue
import com.garlano.coreprovider.ads.interstitials.AdMobInterstitial
import com.garlano.coreprovider.ads.interstitials.InterstitialListener
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.StandInAdServer
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import p.haeg.adcore.server.SdkServerStandIn

/** Google Mobile Ads ads, served by its stand-in, verified through AppHarbr as the app and a publisher hand them in. */
@RunWith(RobolectricTestRunner::class)
class GoogleAdsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private var server: SdkServerStandIn? = null
    /**
     * Lazy, so the activity is first created when a test uses it, after start() has run.
     */
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    @After
    fun tearDown() {
        cancelServices()
        StandInAdServer.reset()
        server?.stop()
        System.clearProperty("appharbr.endpoint")
    }

    private fun start(): SdkServerStandIn {
        // The same cid object is also used as the tag entry. The rewarded-interstitial test
        // expects getCreativeId to return the creative_id field of adResponse.
        val cid = JSONObject().put("keys", JSONArray().put("creative_id")).put("value", "creative_id").put("md", 3)
        val format = JSONObject().put("cid", cid).put("tag", cid).put("wv", JSONObject().put("md", 3))
        val admob = JSONObject().put("interstitial", format).put("rewardedinterstitial", format).put("rewarded", format)
        // The GAM banner takes its creative id from the event entry instead. A link containing
        // crid=gam-7&u=1 matches the expression as crid=gam-7, and the banner test expects gam-7.
        val gamBanner = JSONObject().put("wv", JSONObject().put("md", 2))
            .put("event", JSONObject().put("key", "crid=").put("ml", 10).put("reg", "crid=[^&\"]+"))
        val gam = JSONObject().put("banner", gamBanner).put("interstitial", format).put("rewardedinterstitial", format)
        return startSdk(app, JSONObject().put("admob", admob).put("gam", gam)).also { server = it }
    }

    /**
     * The body holds a creative id and one image, and the image's domain is what separates the
     * blocked cases from the clean ones.
     */
    private fun adResponse(creativeId: String, imageUrl: String) =
        JSONObject().put("creative_id", creativeId).put("html", "<img src=\"$imageUrl\">").toString()

    /** The screen the ad shows on. */
    private fun adScreen(): AdActivity = Robolectric.buildActivity(AdActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()

    @Test
    fun appsAdMobInterstitialWithABlockedDomainIsBlockedAndReportedACleanOneShows() {
        val standIn = start()
        val events = mutableListOf<String>()
        val listener = object : InterstitialListener {
            override fun onLoadSuccess() { events.add("loaded") }
            override fun onLoadError() { events.add("load error") }
            override fun onDismiss() { events.add("dismissed") }
        }
        val paid = object : AdsPaidEventListener {
            override fun onPaidEvent(type: PaidAdType, value: PaidAdValue) { events.add("paid $type") }
        }
        // Waits for the first event, whether load success or error, so events must be empty before
        // each call.
        fun load(unit: String): AdMobInterstitial {
            val interstitial = AdMobInterstitial(InterstitialAdsConfiguration("home", AdSdkNetwork.ADMOB, unit, null), true)
            interstitial.load(activity, null, listener, paid, "")
            waitUntil { events.isNotEmpty() }
            return interstitial
        }

        StandInAdServer.fill("unit-bad", 1_000, adResponse("cr-bad", "https://cdn.bad.example/a.png"))
        val bad = load("unit-bad")
        assertTrue(bad.show(activity))
        val badScreen = adScreen()
        // Waits for both the report and the finishing screen, since blocking this ad closes its
        // screen.
        waitUntil { standIn.received("/api/report").isNotEmpty() && badScreen.isFinishing }
        val report = standIn.received("/api/report").single().fields
        assertEquals(listOf("BLOCK_AND_SEND", "https://cdn.bad.example/a.png"), listOf(report["title"], report["desc"]))
        // The blocked ad still reports loaded and paid. The publisher then sees a dismiss rather
        // than a load error.
        assertEquals(listOf("loaded", "paid INTERSTITIAL", "dismissed"), events)

        events.clear()
        StandInAdServer.fill("unit-ok", 2_000, adResponse("cr-ok", "https://cdn.fine.example/a.png"))
        val clean = load("unit-ok")
        assertTrue(clean.show(activity))
        val cleanScreen = adScreen()
        // Idling the main looper runs pending work, after which the clean ad's screen must still
        // be open.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(cleanScreen.isFinishing)
        cleanScreen.finish()
        assertEquals(listOf("loaded", "paid INTERSTITIAL", "dismissed"), events)
        // The count stays at one: only the blocked ad sent a report.
        assertEquals(1, standIn.received("/api/report").size)
    }

    @Test
    fun admobAndGamRewardedInterstitialsAreVerifiedWithTheirCreativeAndTheirCallbacksReachThePublisher() {
        start()
        val events = mutableListOf<String>()
        val publisher = object : RewardedInterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedInterstitialAd) {
                events.add("loaded")
                ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdShowedFullScreenContent() { events.add("showed") }
                    override fun onAdClicked() { events.add("clicked") }
                    override fun onAdDismissedFullScreenContent() { events.add("dismissed") }
                }
            }
        }
        val admob = AHAdmobRewardedInterstitialAd()
        val gam = AHGAMRewardedInterstitialAd()
        // One publisher callback serves both passes, so events is cleared at the start of each
        // pass.
        for ((mediation, handle) in listOf(AdSdk.ADMOB to admob, AdSdk.GAM to gam)) {
            events.clear()
            StandInAdServer.fill("unit-$mediation", 3_000, adResponse("cr-$mediation", "https://cdn.fine.example/r.png"))
            // The load goes through the controller's listener rather than the publisher's
            // callback. The publisher still receives loaded through it, as the wait below shows.
            val controller = RewardedInterstitialFactory.createRewardedInterstitial(
                MediationParams(mediation, EventsBridge(), handle, null, publisher, null, null))!!
            RewardedInterstitialAd.load(app, "unit-$mediation", AdRequest.Builder().build(), controller.getAdLoadListener() as RewardedInterstitialAdLoadCallback)
            waitUntil { events.isNotEmpty() }
            // Casts reach the internal adapter so the test can check the creative id read from the
            // response and the format recorded in the mediator data.
            val adapter = (controller as AdAdapterBase<*>).adapter as AdNetworkBase
            assertEquals(listOf("cr-$mediation", AdFormat.REWARDED_INTERSTITIAL),
                listOf(adapter.ad.getCreativeId(null), adapter.adNetworkParams.mediatorExtraData.adFormat))
            // Only the ADMOB pass gets an AdmobRewardedInterstitialAdapter.
            assertTrue(adapter is AdmobRewardedInterstitialAdapter == (mediation == AdSdk.ADMOB))

            (admob.rewardedInterstitialAd ?: gam.rewardedInterstitialAd).show(activity)
            val screen = adScreen()
            screen.click()
            screen.finish()
            assertEquals(listOf("loaded", "showed", "clicked", "dismissed"), events)
        }
    }

    @Test
    fun gamAndAdMobBannersGetTheirServingNetworksVerifierAndTheirEventsReachThePublisher() {
        start()
        val events = mutableListOf<String>()
        // Sets the publisher listener first, then builds the controller, then loads. check
        // inspects the adapter after loaded, and the click and close must come out in the same
        // order.
        fun load(view: AdView, mediation: AdSdk, unit: String, adResponse: String, check: (AdEventListener2?) -> Unit): AdAdapterBase<*> {
            StandInAdServer.fill(unit, 500, adResponse)
            view.adUnitId = unit
            view.adListener = object : AdListener() {
                override fun onAdLoaded() { events.add("loaded") }
                override fun onAdClicked() { events.add("clicked") }
                override fun onAdClosed() { events.add("closed") }
            }
            // The destroy check below shows the factory puts its own AdListener2 on the view.
            // Events still reach the publisher's listener through it.
            val controller = BannerAdFactory.createBannerAd(MediationParams(mediation, EventsBridge(), view, null, null, null, null)) as AdAdapterBase<*>
            view.loadAd(AdRequest.Builder().build())
            waitUntil { events.isNotEmpty() }
            check(controller.adapter)
            view.click()
            view.closeLandingPage()
            shadowOf(android.os.Looper.getMainLooper()).idle()
            assertEquals(listOf("loaded", "clicked", "closed"), events)
            events.clear()
            return controller
        }

        val gamView = AdManagerAdView(activity)
        val gam = load(gamView, AdSdk.GAM, "unit-gb", JSONObject().put("html", "<a href=\"https://ads.example/c?crid=gam-7&u=1\">ad</a>").toString()) {
            assertEquals("gam-7", (it as GamBannerAdapter).ad.getCreativeId(null))
        }
        gam.destroy()
        // destroy takes AdListener2 off the view again.
        assertTrue(gamView.adListener !is AdListener2)

        // An AdMob banner gets a BannerAdVerifier as its adapter.
        load(AdView(activity), AdSdk.ADMOB, "unit-ab", adResponse("cr-ab", "https://cdn.fine.example/b.png")) { assertTrue(it is BannerAdVerifier) }
    }

    @Test
    fun gamInterstitialAndAdMobRewardedWithABlockedDomainAreBlockedClosedAndTheirPublishersTold() {
        val standIn = start()
        val events = mutableListOf<String>()
        val blocked = AHListener { _, unitId, format, _ -> events.add("blocked $unitId $format") }
        val screenEvents = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() { events.add("showed") }
            override fun onAdDismissedFullScreenContent() { events.add("dismissed") }
        }
        StandInAdServer.fill("unit-gi", 1_000, adResponse("cr-gi", "https://cdn.bad.example/g.png"))
        val gamCallback: AdManagerInterstitialAdLoadCallback = object : AdManagerInterstitialAdLoadCallback() {
            // The ad is shown as soon as it loads, so the block acts on an ad that is already on
            // screen.
            override fun onAdLoaded(ad: AdManagerInterstitialAd) { ad.fullScreenContentCallback = screenEvents; ad.show(activity) }
        }
        val gamLoad = AppHarbr.addInterstitial(AdSdk.GAM, AHGamInterstitialAd(), gamCallback, blocked)!!
        AdManagerInterstitialAd.load(app, "unit-gi", AdRequest.Builder().build(), gamLoad)
        // Waits until an activity has started before building its screen from the intent.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val gamScreen = adScreen()
        // Report counts add up across both ads, so the rewarded step waits for a total of two.
        waitUntil { gamScreen.isFinishing && standIn.received("/api/report").size == 1 }

        StandInAdServer.fill("unit-rw", 1_000, adResponse("cr-rw", "https://cdn.bad.example/r.png"))
        val rewardedCallback = object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) { ad.fullScreenContentCallback = screenEvents; ad.show(activity) }
        }
        val rewarded = RewardedAdapterFactory.createRewardedAd(MediationParams(AdSdk.ADMOB, EventsBridge(), AHAdMobRewardedAd(), null, rewardedCallback, blocked, null))!!
        RewardedAd.load(app, "unit-rw", AdRequest.Builder().build(), rewarded.getAdLoadListener() as RewardedAdLoadCallback)
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val rewardedScreen = adScreen()
        waitUntil { rewardedScreen.isFinishing && standIn.received("/api/report").size == 2 }
        // For both ads, the block notice falls between showed and dismissed.
        assertEquals(listOf("showed", "blocked unit-gi INTERSTITIAL", "dismissed", "showed", "blocked unit-rw REWARDED", "dismissed"), events)
    }
}
