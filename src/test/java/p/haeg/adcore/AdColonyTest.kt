/*
 * Drives an AdColony rewarded verifier through load, display and a blocked script against a local
 * SDK server started from a per-test config. start builds the "adcolony"/"rewarded" section,
 * starts the SDK and keeps the server so tearDown can stop it. verifier wires an
 * AdColonyRewardedAdapter whose block callback appends each reason list to a caller's list.
 * Display is what starts the WebView poll, so a test assigns the ad's WebView only after
 * onAdDisplayed, then waits on server requests or recorded callbacks. tearDown cancels the SDK's
 * services, stops the server and clears the endpoint property so the next test starts clean.
 */
package p.haeg.adcore

import android.app.Application
import android.webkit.WebView
import androidx.activity.ComponentActivity
import com.adcolony.sdk.AdColonyInterstitial
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AdStateResult
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.lifecycle.AdLifecycleObserver
import org.json.JSONArray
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

/** An AdColony rewarded ad: not verified before it shows; shown, its WebView is polled for and its session reported with its creative. */
@RunWith(RobolectricTestRunner::class)
class AdColonyTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private var server: SdkServerStandIn? = null

    /** AdColony's ad: its data JSON, and the WebView it creates once it shows. */
    private class RewardedInterstitial : AdColonyInterstitial() {
        /**
         * The creative id the test expects, "ac-7", sits under this JSON's "info" key, which is
         * the key the config's "cid" section lists.
         */
        val data = """{"info":{"metadata":{"raw_ad_creative_id":"ac-7"}}}"""
        /**
         * Null until the test assigns it, so the poller's first tries find nothing and it keeps
         * polling until the timeout.
         */
        var webView: WebView? = null
    }

    private class RewardedAd(val interstitial: RewardedInterstitial)

    @After
    fun tearDown() {
        cancelServices()
        server?.stop()
        System.clearProperty("appharbr.endpoint")
    }

    private fun start(pollTimeoutMs: Int): SdkServerStandIn {
        // "wv" and "obj" get an "md" of 3 and "cid" one of 4; "dpc" starts after 10 ms with a
        // "delayMultiplayer" of 2 and stops at the caller's timeout.
        val rewarded = JSONObject().put("wv", JSONObject().put("md", 3)).put("obj", JSONObject().put("md", 3))
            .put("cid", JSONObject().put("keys", JSONArray().put("info")).put("md", 4))
            .put("dpc", JSONObject().put("initialDelayMS", 10).put("timeoutMS", pollTimeoutMs).put("delayMultiplayer", 2))
        return startSdk(app, JSONObject().put("adcolony", JSONObject().put("rewarded", rewarded))).also { server = it }
    }

    /**
     * Both lists and the holder default, so a test may skip them; the callback keeps only the
     * reasons, copied to a list, for each block.
     */
    private fun verifier(adObject: Any, told: MutableList<List<AdBlockReason>> = mutableListOf(), holder: AdLifecycleObserver? = null) =
        AdColonyRewardedAdapter(AdNetworkParams(EventsBridge(), AdInfo(AdSdk.ADCOLONY, adObject, AdFormat.REWARDED, "unit-c"), adObject,
            EventBus(AdScopeProvider.createScope()), { _, _, _, reasons -> told.add(reasons!!.toList()) }, holder))

    @Test
    fun rewardedAdIsVerifiedOnDisplayWithItsCreativeAndBlockedForABadScript() {
        val standIn = start(5000)
        val interstitial = RewardedInterstitial()
        val adObject = RewardedAd(interstitial)
        val notVerified = mutableListOf<DirectMediationAdNotVerifyReason>()
        val screen = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val holder = object : AdLifecycleObserver(adObject, screen.lifecycle) {
            override fun onAdNotVerified(adObject: Any, adFormat: AdFormat, reason: DirectMediationAdNotVerifyReason, adNetworkId: Int, adNetworkName: String, timeout: Long) {
                notVerified.add(reason)
            }
        }
        val told = mutableListOf<List<AdBlockReason>>()
        val verifier = verifier(adObject, told, holder)

        // Nothing is checked at load: the holder is told AD_VALIDATED_ON_DISPLAY, and verification
        // waits for display.
        verifier.onAdLoaded(adObject)
        assertEquals(listOf(DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY), notVerified)
        verifier.onAdDisplayed(adObject)
        // The ad's WebView appears after it shows; the poller finds it.
        val page = cleanAdPage(app, "https://adcolony.example/ad")
        interstitial.webView = page
        waitUntil { standIn.received("/api/init").isNotEmpty() }
        // Exactly one init post, carrying the creative id read from the data JSON's "info" branch.
        assertEquals("ac-7", standIn.received("/api/init").single().fields["cid"])
        page.loadBadScript()
        waitUntil { told.isNotEmpty() }
        assertEquals(listOf(listOf(AdBlockReason.BLOCKED_DOMAIN)), told)
        // The block also sets the verifier's own state, which the publisher can query.
        assertEquals(AdStateResult.BLOCKED, verifier.getAdState())
        verifier.release()
    }

    @Test
    fun webViewThatNeverAppearsIsReportedMissingWithTheTimePollingTook() {
        // A 300 ms poll timeout keeps the missing-WebView case short.
        val standIn = start(300)
        val adObject = RewardedAd(RewardedInterstitial())
        // No WebView is ever assigned, so the poller runs to its timeout and posts a "WV" event.
        verifier(adObject).onAdDisplayed(adObject)

        waitUntil { standIn.received("/api/event").any { it.fields["title"] == "WV" } }
        val desc = standIn.received("/api/event").first { it.fields["title"] == "WV" }.fields["desc"].toString()
        // The event text holds "took <n>ms"; the optional minus sign lets a negative n parse and
        // fail the check instead of the regex.
        val took = Regex("took (-?\\d+)ms").find(desc)!!.groupValues[1].toLong()
        // With a 300 ms timeout the poll cannot report less than 300 ms.
        assertTrue("$desc", took >= 300)
    }
}
