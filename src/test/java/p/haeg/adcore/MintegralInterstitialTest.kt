/*
 * Runs one Mintegral interstitial through MintegralInterstitialVerifier against a server started
 * by startSdk. The server's config tells the verifier where the creative id sits in the ad's
 * campaign JSON. The ad nests that raw JSON inside a Campaign, and the verifier is fed onAdLoaded.
 * The test then waits for three asynchronous results before asserting: the AHListener callback, a
 * report request and an init request. tearDown cancels background services, stops the server and
 * clears the endpoint property, so the next test starts without this one's state.
 */
package p.haeg.adcore

import android.app.Application
import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AdStateResult
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import p.haeg.adcore.server.SdkServerStandIn

/** A Mintegral interstitial verified by BaseAdMediator: its campaign JSON found in the ad and judged by the block list. */
@RunWith(RobolectricTestRunner::class)
class MintegralInterstitialTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Held in a field so tearDown can stop it even when an assertion fails partway through the
     * test.
     */
    private var server: SdkServerStandIn? = null

    @After
    fun tearDown() {
        cancelServices()
        server?.stop()
        // startSdk points the SDK at this server through the property, so it must go before
        // another test starts its own server.
        System.clearProperty("appharbr.endpoint")
    }

    /** The ad as the mediation hands it in, its campaign JSON two fields down. */
    private class Campaign(val raw: String)
    private class MintegralAd(val campaign: Campaign)

    @Test
    fun interstitialWhoseCampaignLinksABlockedDomainIsBlockedAndReported() {
        /**
         * Lookup entry for the interstitial format: the keys list and the value both name "cid".
         * The assertion below expects "mtg-7", the campaign's "cid" field.
         */
        val cid = JSONObject().put("keys", JSONArray().put("cid")).put("value", "cid").put("md", 3)
        val standIn = startSdk(app, JSONObject().put("mintegral", JSONObject().put("interstitial", JSONObject().put("cid", cid))))
        server = standIn
        /**
         * The click_url host landing.bad.example lies under bad.example, the blocked domain, so
         * the verifier must find the URL inside the JSON string to block the ad.
         */
        val ad = MintegralAd(Campaign("""{"cid":"mtg-7","click_url":"https://landing.bad.example/offer"}"""))
        val told = mutableListOf<List<AdBlockReason>>()
        /**
         * The last lambda is the block callback; it records the reasons, and the !! means a block
         * with null reasons fails the test here.
         */
        val params = AdNetworkParams(EventsBridge(), AdInfo(AdSdk.MINTEGRAL, ad, AdFormat.INTERSTITIAL, "unit-m"), ad,
            EventBus(AdScopeProvider.createScope()), { _, _, _, reasons -> told.add(reasons!!.toList()) })
        val verifier = MintegralInterstitialVerifier(params)
        verifier.onAdLoaded(ad)

        /**
         * Blocking, reporting and init happen on other threads, so all three are polled together
         * rather than asserted at once.
         */
        waitUntil { told.isNotEmpty() && standIn.received("/api/report").isNotEmpty() && standIn.received("/api/init").isNotEmpty() }
        assertEquals(listOf(listOf(AdBlockReason.BLOCKED_DOMAIN)), told)
        assertEquals(AdStateResult.BLOCKED, verifier.getAdState())
        assertEquals("mtg-7", verifier.adEventHandler.getCreativeId(null))
        val report = standIn.received("/api/report").single().fields
        /**
         * The report carries the action taken, the blocked URL itself as burl, and the unit id
         * given in AdInfo as uid.
         */
        assertEquals(listOf("BLOCK_AND_SEND", "https://landing.bad.example/offer", "unit-m"), listOf(report["action"], report["burl"], report["uid"]))
        verifier.release()
    }
}
