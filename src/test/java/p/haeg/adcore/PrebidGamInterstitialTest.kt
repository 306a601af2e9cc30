/*
 * End-to-end tests of a Prebid InterstitialAdUnit handed to AppHarbr.addInterstitial the way a
 * publisher would. GamSide decides which side renders: holding a loaded GAM ad means GAM's ad
 * shows in AdActivity, while holding none leaves Prebid to render its own bid in a page. start()
 * configures the gam and prebid interstitial sections and keeps the server for tearDown. withBid()
 * gives every unit the same winning "pb-i" bid. Each test records the publisher's callbacks and
 * the block callback in one list, so the assertions check their order.
 */
package p.haeg.adcore

import android.app.Activity
import android.app.Application
import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.engine.listeners.AHListener
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.StandInAdServer
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.api.rendering.InterstitialAdUnit
import org.prebid.mobile.api.rendering.listeners.InterstitialAdUnitListener
import org.prebid.mobile.rendering.bidding.data.bid.Bid
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialEventHandler
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import p.haeg.adcore.server.SdkServerStandIn

/** A Prebid InterstitialAdUnit whose ad GAM serves, handed to AppHarbr as a publisher does. */
@RunWith(RobolectricTestRunner::class)
class PrebidGamInterstitialTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private var server: SdkServerStandIn? = null
    /**
     * Lazy, so the activity is only built when a GamSide needs one to show GAM's ad; setup() takes
     * it through its lifecycle first.
     */
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    @After
    fun tearDown() {
        cancelServices()
        // Clears the ad server's fills so a fill from one test can't serve the next.
        StandInAdServer.reset()
        server?.stop()
        System.clearProperty("appharbr.endpoint")
    }

    /** GAM's side of the unit: asked with Prebid's bid, it holds the ad GAM served (none when Prebid's bid won) and shows it. */
    private class GamSide(val gamAd: AdManagerInterstitialAd?, val activity: Activity) : InterstitialEventHandler {
        var bid: Bid? = null
        /**
         * Records Prebid's bid and returns true only when a GAM ad is held; the Prebid-rendered
         * test passes null and so gets false.
         */
        override fun requestAdWithBid(bid: Bid): Boolean { this.bid = bid; return gamAd != null }
        /**
         * Does nothing when there is no GAM ad, so for the Prebid-rendered unit GAM shows nothing.
         */
        override fun show() { gamAd?.show(activity) }
    }

    /** A unit whose own ad, rendered by Prebid, shows in its page. */
    private class ShownUnit(side: GamSide, val page: WebView) : InterstitialAdUnit(page.context, "config-i", side)

    private fun start(): SdkServerStandIn {
        /**
         * The same JSONObject is put under both "cid" and "tag", so a change to it changes both
         * entries.
         */
        val cid = JSONObject().put("keys", JSONArray().put("creative_id")).put("value", "creative_id").put("md", 3)
        val gam = JSONObject().put("interstitial", JSONObject().put("cid", cid).put("tag", cid).put("wv", JSONObject().put("md", 3)))
        /**
         * gam_ad, ev_handler and the Prebid webview section sit together under prebid's
         * interstitial section.
         */
        val prebid = JSONObject().put("interstitial", JSONObject().put("gam_ad", JSONObject().put("md", 2)).put("ev_handler", JSONObject().put("md", 1))
            .put("prebid", JSONObject().put("wv", JSONObject().put("md", 2))))
        return startSdk(app, JSONObject().put("gam", gam).put("prebid", prebid)).also { server = it }
    }

    /**
     * Generic so that a ShownUnit keeps its own type after the call.
     */
    private fun <T : InterstitialAdUnit> T.withBid() = apply {
        setBidResponse(BidResponse(JSONObject().put("seatbid", JSONArray().put(JSONObject().put("bid", JSONArray()
            .put(JSONObject().put("price", 0.5).put("crid", "pb-i").put("adm", "<div>prebid</div>"))))).toString()))
    }

    /**
     * Every publisher callback is appended to events; onLoaded lets a test show the unit from
     * inside onAdLoaded, as both tests do.
     */
    private fun publisher(events: MutableList<String>, onLoaded: (InterstitialAdUnit) -> Unit = {}) = object : InterstitialAdUnitListener {
        override fun onAdLoaded(interstitialAdUnit: InterstitialAdUnit) { events.add("loaded"); onLoaded(interstitialAdUnit) }
        override fun onAdDisplayed(interstitialAdUnit: InterstitialAdUnit) { events.add("displayed") }
        override fun onAdFailed(interstitialAdUnit: InterstitialAdUnit, exception: AdException) { events.add("failed") }
        override fun onAdClicked(interstitialAdUnit: InterstitialAdUnit) { events.add("clicked") }
        override fun onAdClosed(interstitialAdUnit: InterstitialAdUnit) { events.add("closed") }
    }

    @Test
    fun aGamServedAdWithABlockedDomainIsBlockedReportedAndItsCallbacksReachThePublisher() {
        val standIn = start()
        // The served HTML loads an image from cdn.bad.example, a subdomain of bad.example; its
        // creative_id matches the cid key set in start().
        StandInAdServer.fill("unit-pg", 1_000, JSONObject().put("creative_id", "cr-pg").put("html", "<img src=\"https://cdn.bad.example/g.png\">").toString())
        var gamAd: AdManagerInterstitialAd? = null
        AdManagerInterstitialAd.load(app, "unit-pg", AdRequest.Builder().build(), object : AdManagerInterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: AdManagerInterstitialAd) { gamAd = ad }
        })
        // The GAM load is asynchronous, so the unit can't be built until the callback has stored
        // the ad.
        waitUntil { gamAd != null }
        val events = mutableListOf<String>()
        // A plain unit with no page: here GAM's ad is the one shown and verified.
        val unit = InterstitialAdUnit(app, "config-i", GamSide(gamAd, activity)).withBid()
        // The block callback records the unit id, which must be GAM's "unit-pg", not the Prebid
        // config id.
        AppHarbr.addInterstitial(AdSdk.PREBID, unit, publisher(events) { it.show() }, AHListener { _, unitId, format, _ -> events.add("blocked $unitId $format") })
        unit.loadAd()
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        // Showing only records the start intent under Robolectric, so the test builds AdActivity
        // from that intent to put GAM's ad on screen.
        val screen = Robolectric.buildActivity(AdActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitUntil { screen.isFinishing && standIn.received("/api/report").size == 1 }
        // The block falls between display and close, and the test first waits for the ad screen to
        // finish and for exactly one report.
        assertEquals(listOf("loaded", "displayed", "blocked unit-pg INTERSTITIAL", "closed"), events)
    }

    @Test
    fun aPrebidRenderedAdIsVerifiedByThePrebidAdapterWithItsBidsCreative() {
        val standIn = start()
        val events = mutableListOf<String>()
        val page = cleanAdPage(app, "https://prebid.example/interstitial")
        // A GamSide with no GAM ad leaves Prebid's own "pb-i" ad, shown in page, as the ad that is
        // verified.
        val unit = ShownUnit(GamSide(null, activity), page).withBid()
        AppHarbr.addInterstitial(AdSdk.PREBID, unit, publisher(events) { it.show() }, AHListener { _, _, format, _ -> events.add("blocked $format") })
        unit.loadAd()
        waitUntil { standIn.received("/api/init").isNotEmpty() }
        val init = standIn.received("/api/init").single().fields
        assertEquals(listOf("pb-i", "https://prebid.example/interstitial"), listOf(init["cid"], init["url"]))
        page.loadBadScript()
        // Three events are expected: loaded, displayed and blocked, with no close.
        waitUntil { events.size == 3 }
        assertEquals(listOf("loaded", "displayed", "blocked INTERSTITIAL"), events)
    }
}
