package p.haeg.adcore

import android.app.Activity
import android.app.Application
import com.appharbr.sdk.engine.AdSdk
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
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    @After
    fun tearDown() {
        cancelServices()
        StandInAdServer.reset()
        server?.stop()
        System.clearProperty("appharbr.endpoint")
    }

    private fun start(): SdkServerStandIn {
        val cid = JSONObject().put("keys", JSONArray().put("creative_id")).put("value", "creative_id").put("md", 3)
        val format = JSONObject().put("cid", cid).put("tag", cid).put("wv", JSONObject().put("md", 3))
        val admob = JSONObject().put("interstitial", format).put("rewardedinterstitial", format)
        val gamBanner = JSONObject().put("wv", JSONObject().put("md", 2))
            .put("event", JSONObject().put("key", "crid=").put("ml", 10).put("reg", "crid=[^&\"]+"))
        return startSdk(app, JSONObject().put("admob", admob).put("gam", JSONObject().put("banner", gamBanner))).also { server = it }
    }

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
        waitUntil { standIn.received("/api/report").isNotEmpty() && badScreen.isFinishing }
        val report = standIn.received("/api/report").single().fields
        assertEquals(listOf("BLOCK_AND_SEND", "https://cdn.bad.example/a.png"), listOf(report["title"], report["desc"]))
        assertEquals(listOf("loaded", "paid INTERSTITIAL", "dismissed"), events)

        events.clear()
        StandInAdServer.fill("unit-ok", 2_000, adResponse("cr-ok", "https://cdn.fine.example/a.png"))
        val clean = load("unit-ok")
        assertTrue(clean.show(activity))
        val cleanScreen = adScreen()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(cleanScreen.isFinishing)
        cleanScreen.finish()
        assertEquals(listOf("loaded", "paid INTERSTITIAL", "dismissed"), events)
        assertEquals(1, standIn.received("/api/report").size)
    }

    @Test
    fun admobRewardedInterstitialIsVerifiedWithItsCreativeAndItsCallbacksReachThePublisher() {
        start()
        StandInAdServer.fill("unit-ri", 3_000, adResponse("cr-ri", "https://cdn.fine.example/r.png"))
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
        val handle = AHAdmobRewardedInterstitialAd()
        val controller = RewardedInterstitialFactory.createRewardedInterstitial(
            MediationParams(AdSdk.ADMOB, EventsBridge(), handle, null, publisher, null, null))!!
        RewardedInterstitialAd.load(app, "unit-ri", AdRequest.Builder().build(), controller.getAdLoadListener() as RewardedInterstitialAdLoadCallback)
        waitUntil { events.isNotEmpty() }
        val adapter = (controller as AdAdapterBase<*>).adapter as AdmobRewardedInterstitialAdapter
        assertEquals("cr-ri", adapter.ad.getCreativeId(null))

        handle.rewardedInterstitialAd.show(activity)
        val screen = adScreen()
        screen.click()
        screen.finish()
        assertEquals(listOf("loaded", "showed", "clicked", "dismissed"), events)
    }

    @Test
    fun gamBannerIsVerifiedWithTheCreativeOfItsAdResponseAndItsEventsReachThePublisher() {
        start()
        StandInAdServer.fill("unit-gb", 500, JSONObject().put("html", "<a href=\"https://ads.example/c?crid=gam-7&u=1\">ad</a>").toString())
        val events = mutableListOf<String>()
        val view = AdManagerAdView(activity).apply {
            adUnitId = "unit-gb"
            adListener = object : AdListener() {
                override fun onAdLoaded() { events.add("loaded") }
                override fun onAdClicked() { events.add("clicked") }
                override fun onAdClosed() { events.add("closed") }
            }
        }
        val controller = BannerAdFactory.createBannerAd(MediationParams(AdSdk.GAM, EventsBridge(), view, null, null, null, null))!!
        view.loadAd(AdRequest.Builder().build())
        waitUntil { events.isNotEmpty() }
        val adapter = (controller as AdAdapterBase<*>).adapter as GamBannerAdapter
        assertEquals("gam-7", adapter.ad.getCreativeId(null))

        view.click()
        view.closeLandingPage()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(listOf("loaded", "clicked", "closed"), events)
        controller.destroy()
        assertTrue(view.adListener !is AdListener2)
    }
}
