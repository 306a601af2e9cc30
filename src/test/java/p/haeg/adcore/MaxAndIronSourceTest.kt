/*
 * Drives AppLovin MAX interstitial, rewarded, banner and native ads, and ironSource rewarded,
 * interstitial and banner ads, through AppHarbr, the adapter factories or the network adapters
 * directly. start() lists applovin, max and ironsource in the SDK config. MaxServedAd.serve and
 * IronSource.serveRewardedVideo set what the next load or show gets, and the page domain decides
 * blocked or clean. Every listener, including ahListener for blocks, appends to the shared events
 * list, so each test asserts one ordered sequence of publisher callbacks and block notices.
 * tearDown cancels services, stops the server and clears the endpoint property.
 */
package p.haeg.adcore

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AdStateResult
import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.mediators.ironsource.rewarded.IronsourceRewardedAd
import com.appharbr.sdk.engine.listeners.AHListener
import com.applovin.adview.AppLovinFullscreenActivity
import com.applovin.impl.mediation.MaxServedAd
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo as LevelPlayAdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener
import com.ironsource.sdk.controller.ControllerActivity
import android.content.Intent
import org.json.JSONObject
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.engine.lifecycle.AdLifecycleObserver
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

/** AppLovin MAX and ironSource ads, served by their SDKs' stand-ins, verified as a host hands them to AppHarbr. */
@RunWith(RobolectricTestRunner::class)
class MaxAndIronSourceTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private var server: SdkServerStandIn? = null
    private val events = mutableListOf<String>()
    /**
     * Expects non-null reasons. The list prints as, for example, [BLOCKED_DOMAIN].
     */
    private val ahListener = AHListener { _, unitId, _, reasons -> events.add("blocked $unitId ${reasons!!.toList()}") }

    @After
    fun tearDown() {
        cancelServices()
        server?.stop()
        System.clearProperty("appharbr.endpoint")
    }

    private fun start() {
        server = startSdk(app, JSONObject().put("applovin", JSONObject()).put("max", JSONObject()).put("ironsource", JSONObject()))
    }

    /**
     * loaded carries the creative id, so a wait can target one unit's load. Display failures are
     * not recorded.
     */
    private val maxListener = object : MaxAdListener {
        override fun onAdLoaded(ad: MaxAd) { events.add("loaded ${ad.creativeId}") }
        override fun onAdDisplayed(ad: MaxAd) { events.add("displayed") }
        override fun onAdHidden(ad: MaxAd) { events.add("hidden") }
        override fun onAdClicked(ad: MaxAd) { events.add("clicked") }
        override fun onAdLoadFailed(adUnitId: String, error: MaxError) { events.add("failed") }
        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {}
    }

    @Test
    fun maxInterstitialOfABlockedDomainIsClosedAndReportedAndACleanOneShows() {
        start()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The wrapper returned by addInterstitial, not maxListener, becomes the ad's listener. The
        // served ad must be registered before loadAd, and the fullscreen screen is built from the
        // intent the host started.
        fun show(unit: String, pageUrl: String): Pair<MaxInterstitialAd, AppLovinFullscreenActivity> {
            val ad = MaxInterstitialAd(unit, host)
            ad.setListener(AppHarbr.addInterstitial(AdSdk.MAX, ad, maxListener as MaxAdListener, ahListener)!!)
            MaxServedAd.serve(MaxServedAd(unit, "AppLovin", "com.applovin.mediation.adapters.AppLovinMediationAdapter", "crid-$unit", pageUrl))
            ad.loadAd()
            waitUntil { events.contains("loaded crid-$unit") }
            ad.showAd()
            return ad to Robolectric.buildActivity(AppLovinFullscreenActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        }

        // AppLovin's adapter (ApplovinInterstitialJsonAdapter) judges the JSON the ad was served with when it loads.
        val (bad, badScreen) = show("m-bad", "https://ads.bad.example/i.html")
        waitUntil { server!!.received("/api/report").isNotEmpty() }
        // The interstitial's state is read back through AppHarbr using the MAX ad object itself.
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getInterstitialState(bad))
        assertTrue(badScreen.isFinishing)
        val report = server!!.received("/api/report").single().fields
        // The report carries the page URL as burl and the JSON-based format as adft.
        assertEquals(listOf("https://ads.bad.example/i.html", "INTERSTITIAL_AD_JSON"), listOf(report["burl"], report["adft"]))

        val (clean, cleanScreen) = show("m-ok", "https://ads.fine.example/i.html")
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(250) // MAX drops clicks that come within 200 ms of the load
        cleanScreen.click()
        cleanScreen.finish()
        assertEquals(AdStateResult.VERIFIED, AppHarbr.getInterstitialState(clean))
        // The blocked ad is told before its load and closed as its screen attaches, before MAX's display is forwarded.
        assertEquals(listOf("blocked m-bad [BLOCKED_DOMAIN]", "loaded crid-m-bad", "hidden", "displayed",
            "loaded crid-m-ok", "displayed", "clicked", "hidden"), events)
    }

    @Test
    fun maxInterstitialDropsAClickRightAfterItsLoadAndASecondHide() {
        start()
        val ad = MaxInterstitialAd("m-rule", Robolectric.buildActivity(Activity::class.java).setup().get())
        val listener = AppHarbr.addInterstitial(AdSdk.MAX, ad, maxListener as MaxAdListener, ahListener)!!
        val served = MaxServedAd("m-rule", "AppLovin", "com.applovin.mediation.adapters.AppLovinMediationAdapter", "crid-rule", "")
        // No load runs here. The click comes at once and is dropped, and so is the second
        // onAdHidden, so only one hidden reaches maxListener.
        listener.onAdClicked(served)
        listener.onAdHidden(served)
        listener.onAdHidden(served)
        assertEquals(listOf("hidden"), events)
    }

    @Test
    fun maxRewardedOfABlockedDomainIsBlankedAndReportedAndACleanOneRewards() {
        start()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Delegates the plain MAX callbacks to maxListener, so loaded, displayed and hidden land
        // in events next to the rewarded-video callbacks.
        val publisher = object : MaxRewardedAdListener, MaxAdListener by maxListener {
            override fun onRewardedVideoStarted(ad: MaxAd) { events.add("started") }
            override fun onRewardedVideoCompleted(ad: MaxAd) { events.add("completed") }
            override fun onUserRewarded(ad: MaxAd, reward: MaxReward) { events.add("rewarded ${reward.amount}") }
        }
        fun show(unit: String, pageUrl: String): Pair<AdController, AppLovinFullscreenActivity> {
            val ad = MaxRewardedAd.getInstance(unit, host)
            // The controller's load listener is set on the ad, which puts the controller between
            // MAX and the publisher.
            val controller = RewardedAdapterFactory.createRewardedAd(MediationParams(AdSdk.MAX, EventsBridge(), ad, null, publisher, ahListener, null))!!
            ad.setListener(controller.getAdLoadListener() as MaxRewardedAdListener)
            MaxServedAd.serve(MaxServedAd(unit, "AppLovin", "com.applovin.mediation.adapters.AppLovinMediationAdapter", "crid-$unit", pageUrl))
            ad.loadAd()
            waitUntil { events.contains("loaded crid-$unit") }
            ad.showAd()
            return controller to Robolectric.buildActivity(AppLovinFullscreenActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        }

        // AppLovin's adapter (AppLovinRewardedAdapter) polls for its screen (on the main looper's clock) and judges
        // the page it finds there, one that answers the SDK's scripts, with the URLs of the ad's JSON.
        val (bad, badScreen) = show("r-bad", "https://ads.bad.example/r.html")
        // Setting the page as the bad screen's content gives the polling adapter a page to find
        // there.
        val page = cleanAdPage(app, "https://ads.bad.example/r.html").also { badScreen.setContentView(it) }
        // Each check advances the main looper's clock by 100 ms, so the adapter's polling moves
        // forward.
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); bad.getAdState() == AdStateResult.BLOCKED }
        // Four events means loaded, started, displayed and blocked. A last loaded URL of
        // about:blank shows the page was blanked.
        waitUntil { events.size == 4 && shadowOf(page).lastLoadedUrl == "about:blank" && server!!.received("/api/report").isNotEmpty() }
        // The test closes the bad screen itself, which produces its hidden event.
        badScreen.finish()
        val (clean, cleanScreen) = show("r-ok", "https://ads.fine.example/r.html")
        cleanScreen.complete()
        cleanScreen.finish()
        // The clean rewarded ad's state reads UNKNOWN, not VERIFIED.
        assertEquals(AdStateResult.UNKNOWN, clean.getAdState())
        assertEquals(listOf("loaded crid-r-bad", "started", "displayed", "blocked r-bad [BLOCKED_DOMAIN]", "hidden",
            "loaded crid-r-ok", "started", "displayed", "completed", "rewarded 1", "hidden"), events)
    }

    @Test
    fun maxBannerOfABlockedDomainIsBlankedAndReportedAndItsCallbacksForwarded() {
        start()
        val publisher = object : MaxAdViewAdListener, MaxAdListener by maxListener {
            override fun onAdExpanded(ad: MaxAd) {}
            override fun onAdCollapsed(ad: MaxAd) {}
        }
        fun banner(unit: String, pageUrl: String, network: String = "AppLovin"): Pair<AdController, MaxAdView> {
            val view = MaxAdView(unit, app).apply { setListener(publisher) }
            // The controller is built after the publisher listener is on the view and before
            // loadAd.
            val controller = BannerAdFactory.createBannerAd(MediationParams(AdSdk.MAX, EventsBridge(), view, null, null, ahListener, null))!!
            // The adapter class name is built from the network name, so passing IronSource serves
            // the ad as that network.
            MaxServedAd.serve(MaxServedAd(unit, network, "com.applovin.mediation.adapters.${network}MediationAdapter", "crid-$unit", pageUrl))
            view.loadAd()
            waitUntil { events.contains("loaded crid-$unit") }
            return controller to view
        }

        val (bad, badView) = banner("b-bad", "https://ads.bad.example/b.html")
        waitUntil { server!!.received("/api/report").isNotEmpty() }
        assertEquals(AdStateResult.BLOCKED, bad.getAdState())
        // The ad's WebView sits two levels below the MaxAdView.
        val page = (badView.getChildAt(0) as android.view.ViewGroup).getChildAt(0) as android.webkit.WebView
        waitUntil { shadowOf(page).lastLoadedUrl == "about:blank" }

        // A banner that ironSource serves through MAX is found in the MaxAd and verified by ironSource's adapter.
        val (badIronSource, _) = banner("b-is", "https://ads.bad.example/bis.html", "IronSource")
        waitUntil { badIronSource.getAdState() == AdStateResult.BLOCKED }
        val (clean, cleanView) = banner("b-ok", "https://ads.fine.example/b.html")
        cleanView.click()
        assertEquals(AdStateResult.UNKNOWN, clean.getAdState())
        // For banners, each block notice comes before that unit's loaded.
        assertEquals(listOf("blocked b-bad [BLOCKED_DOMAIN]", "loaded crid-b-bad", "blocked b-is [BLOCKED_DOMAIN]", "loaded crid-b-is",
            "loaded crid-b-ok", "clicked"), events)
    }

    @Test
    fun ironSourceRewardedOfABlockedDomainIsClosedAndReportedAndACleanOneRewards() {
        start()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // onResume runs before any show, and show() then reads the started intent from the host's
        // shadow.
        IronSource.onResume(host)
        val publisher = object : LevelPlayRewardedVideoListener {
            override fun onAdAvailable(adInfo: LevelPlayAdInfo) { events.add("available ${adInfo.adNetwork}") }
            override fun onAdUnavailable() {}
            override fun onAdOpened(adInfo: LevelPlayAdInfo) { events.add("opened") }
            override fun onAdShowFailed(error: IronSourceError, adInfo: LevelPlayAdInfo) {}
            override fun onAdClicked(placement: Placement, adInfo: LevelPlayAdInfo) { events.add("clicked") }
            override fun onAdRewarded(placement: Placement, adInfo: LevelPlayAdInfo) { events.add("rewarded ${placement.rewardAmount}") }
            override fun onAdClosed(adInfo: LevelPlayAdInfo) { events.add("closed") }
        }
        val controller = RewardedAdapterFactory.createRewardedAd(MediationParams(AdSdk.IRONSOURCE, EventsBridge(), IronsourceRewardedAd("Home"), null,
            publisher, ahListener, null))!!
        // The listener is set once, so one controller handles both shows.
        IronSource.setLevelPlayRewardedVideoListener(controller.getAdLoadListener() as LevelPlayRewardedVideoListener)
        fun show(pageUrl: String): ControllerActivity {
            IronSource.serveRewardedVideo("ironSource", pageUrl)
            IronSource.showRewardedVideo("Home")
            return Robolectric.buildActivity(ControllerActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        }

        val badScreen = show("https://ads.bad.example/v.html")
        waitUntil { server!!.received("/api/report").isNotEmpty() }
        assertEquals(AdStateResult.BLOCKED, controller.getAdState())
        assertTrue(badScreen.isFinishing)
        val cleanScreen = show("https://ads.fine.example/v.html")
        cleanScreen.click()
        cleanScreen.complete()
        cleanScreen.finish()
        // After the clean show, the state reads UNKNOWN again, so the earlier BLOCKED does not
        // carry over.
        assertEquals(AdStateResult.UNKNOWN, controller.getAdState())
        assertEquals(listOf("available ironSource", "opened", "blocked Home [BLOCKED_DOMAIN]", "closed",
            "available ironSource", "opened", "clicked", "rewarded 1", "closed"), events)
        controller.destroy()
    }

    @Test
    fun ironSourceInterstitialIsVerifiedOnDisplayAndClosedForABlockedDomain() {
        start()
        val notVerified = mutableListOf<DirectMediationAdNotVerifyReason>()
        val host = Robolectric.buildActivity(androidx.activity.ComponentActivity::class.java).setup().get()
        val ad = Any()
        val holder = object : AdLifecycleObserver(ad, host.lifecycle) {
            override fun onAdNotVerified(adObject: Any, adFormat: AdFormat, reason: DirectMediationAdNotVerifyReason, adNetworkId: Int, adNetworkName: String, timeout: Long) {
                notVerified.add(reason)
            }
        }
        val info = AdInfo(AdSdk.IRONSOURCE, ad, AdFormat.INTERSTITIAL, "is-unit").apply { creativeId = "crid-is" }
        // The adapter is built directly from AdNetworkParams, with the observer as holder and no
        // factory.
        val adapter = IronSourceInterstitialAdapter(AdNetworkParams(EventsBridge(), info, ad, EventBus(AdScopeProvider.createScope()), ahListener, holder))
        adapter.onAdLoaded(ad)
        // onAdLoaded alone produces an AD_VALIDATED_ON_DISPLAY notice: this interstitial is judged
        // when it is displayed, not when it loads.
        assertEquals(listOf(DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY), notVerified)
        // The screen is started from an explicit intent rather than by a show.
        val screen = Robolectric.buildActivity(ControllerActivity::class.java, Intent(app, ControllerActivity::class.java)).setup().get()
        // The ad's page answers the SDK's scripts; it has loaded a page of a blocked domain.
        screen.setContentView(cleanAdPage(app, "https://ads.bad.example/is.html").apply { loadUrl("https://ads.bad.example/is.html") })
        // onAdDisplayed starts verification of the page on the ControllerActivity screen.
        adapter.onAdDisplayed(ad)
        waitUntil { adapter.getAdState() == AdStateResult.BLOCKED }
        waitUntil { events.isNotEmpty() }
        assertTrue(screen.isFinishing)
        assertEquals(listOf("blocked is-unit [BLOCKED_DOMAIN]"), events)
        waitUntil { server!!.received("/api/report").isNotEmpty() }
        val report = server!!.received("/api/report").single().fields
        // The report's cid is the creativeId set on the AdInfo above.
        assertEquals(listOf("crid-is", "https://ads.bad.example/is.html"), listOf(report["cid"], report["burl"]))
        adapter.release()
    }

    /** A network's banner view that keeps the data it was served with. */
    private class ServedBanner(val served: String) : android.widget.FrameLayout(RuntimeEnvironment.getApplication())

    @Test
    fun bannerPlayersReadTheCreativeIdOfTheDataTheirBannerKeeps() {
        /**
         * The same path is used under banner.tag for AppLovin and under banner.data for
         * ironSource, and both players read crid-7 from ad_id.
         */
        val path = JSONObject().put("keys", org.json.JSONArray().put("ad_id")).put("value", "ad_id").put("md", 2)
        val banner = ServedBanner("""{"ad_id":"crid-7","html":"<img src='https://cdn.fine.example/a.png'>"}""")
        val appLovin = AppLovinBannerAd(banner, AdInfo(AdSdk.MAX, banner, AdFormat.BANNER, "b-1"), BannerAdConfig(JSONObject().put("banner", JSONObject().put("tag", path))))
        appLovin.onAdLoaded(banner)
        /**
         * creativeUrl is the image source taken from the served html.
         */
        assertEquals(listOf("crid-7", "https://cdn.fine.example/a.png"), listOf(appLovin.getCreativeId(null), appLovin.creativeUrl))
        val ironSource = IronSourceBannerWrapper(banner, AdInfo(AdSdk.IRONSOURCE, banner, AdFormat.BANNER, "b-2"), AdNetworkBannerConfig(JSONObject().put("banner", JSONObject().put("data", path))))
        /**
         * Even with a null argument, the creative id comes from the banner given at construction.
         */
        ironSource.onAdLoaded(null)
        assertEquals("crid-7", ironSource.getCreativeId(null))
        // Released, the players keep nothing of the banner.
        appLovin.release()
        assertEquals(null, appLovin.getCreativeId(null))
    }

    @Test
    fun maxNativeAdNamingABlockedDomainIsBlockedAndACleanOneVerified() {
        start()
        fun nativeAd(unit: String, body: String) = MaxServedAd(unit, "AppLovin", "com.applovin.mediation.adapters.AppLovinMediationAdapter", "crid-$unit", "").apply {
            size = com.applovin.sdk.AppLovinSdkUtils.Size(1200, 627)
            nativeAd = com.applovin.mediation.nativeAds.MaxNativeAd(null, "Shoes", "Shop", body, "Buy", 1.9f)
        }

        // The body text names a blocked domain, and the clean ad's body names none; everything
        // else about the two ads is the same.
        val blocked = AppHarbr.shouldBlockNativeAd(AdSdk.MAX, nativeAd("n-bad", "Sale at shop.bad.example"))
        assertEquals(AdStateResult.BLOCKED to setOf(AdBlockReason.BLOCKED_DOMAIN), blocked.adStateResult to blocked.reasons)
        assertEquals(AdStateResult.VERIFIED, AppHarbr.shouldBlockNativeAd(AdSdk.MAX, nativeAd("n-ok", "Sale at the shop")).adStateResult)
    }
}
