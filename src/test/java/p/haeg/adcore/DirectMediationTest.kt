/*
 * Calls verifyAd on several direct-mediation adapters and checks three things: the returned
 * VerificationStatus, the handler's later ad state, and what the observer records. startSdk gives
 * a server whose SDK config lists only chartboost (with an interstitial entry) and fyber, so every
 * other serving network counts as unsupported. Each test builds MediationParams for one mediation
 * and hands in an ad object along with the network that served it. Blocks are seen as a BLOCKED
 * state or as requests reaching the server. tearDown cancels services, stops the server and clears
 * the endpoint property, so each test starts with no SDK running.
 */
package p.haeg.adcore

import android.app.Application
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AdStateResult
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.lifecycle.AdLifecycleObserver
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import p.haeg.adcore.server.SdkServerStandIn

/**
 * Direct mediations hand each ad in through verifyAd: the serving network's adapter verifies it and
 * the call answers whether to wait for its verdict; a network the SDK config lacks is told as not verified.
 */
@RunWith(RobolectricTestRunner::class)
class DirectMediationTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: SdkServerStandIn
    /**
     * Gets one "format reason network" string per onAdNotVerified call, so a test can assert both
     * the order and the number of notices.
     */
    private val notVerified = mutableListOf<String>()
    private lateinit var observer: AdLifecycleObserver

    @Before
    fun setUp() {
        val chartboost = JSONObject().put("interstitial", JSONObject().put("wv", JSONObject().put("jsonMD", 3)))
        server = startSdk(app, JSONObject().put("chartboost", chartboost).put("fyber", JSONObject()))
        val screen = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The observer is bound to a started activity's lifecycle. Only onAdNotVerified is
        // overridden, and it records the format, reason and network name.
        observer = object : AdLifecycleObserver(Any(), screen.lifecycle) {
            override fun onAdNotVerified(adObject: Any, adFormat: AdFormat, reason: DirectMediationAdNotVerifyReason, adNetworkId: Int, adNetworkName: String, timeout: Long) {
                notVerified.add("$adFormat $reason $adNetworkName")
            }
        }
    }

    @After
    fun tearDown() {
        cancelServices()
        server.stop()
        System.clearProperty("appharbr.endpoint")
    }

    /**
     * Only the mediation varies between calls. The ad handle is a plain object and the remaining
     * optional parameters are null.
     */
    private fun params(mediation: AdSdk) = MediationParams(mediation, EventsBridge(), Any(), null, null, null, null)

    /**
     * Renderer and ChartboostAd wrap the ad page two levels deep. The chartboost cases hand in
     * this shape as the ad object and expect WAIT_FOR_DIAGNOSING.
     */
    private class Renderer(val view: Any)
    private class ChartboostAd(val renderer: Renderer)

    /** A banner whose page is at a blocked domain. */
    private fun badBanner() = FrameLayout(app).apply { addView(android.webkit.WebView(app).apply { loadUrl("https://ads.bad.example/b.html") }) }

    @Test
    fun appodealWaitsForTheVerdictOfAChartboostInterstitialThatIsThenBlocked() {
        val page = cleanAdPage(app, "https://cb.example/ad")
        val appodeal = AppodealInterstitialVerifier(params(AdSdk.APPODEAL))
        assertEquals(VerificationStatus.WAIT_FOR_DIAGNOSING, appodeal.verifyAd(ChartboostAd(Renderer(page)), null, AdSdk.CHARTBOOST, "unit-a", null, null, null, null, observer))
        // The bad script is loaded only once the init request has reached the server, so the page
        // changes after the SDK has started.
        waitUntil { server.received("/api/init").isNotEmpty() }
        page.loadBadScript()
        // The verdict arrives asynchronously, so the test polls the handler's state until it reads
        // BLOCKED.
        waitUntil { appodeal.adNetworkHandler!!.getAdState() == AdStateResult.BLOCKED }

        // Vungle and Unity are missing from the SDK config. Both calls return DO_NOT_WAIT, and
        // each adds one AD_NETWORK_NOT_SUPPORTED notice: banner first, then rewarded.
        assertEquals(VerificationStatus.DO_NOT_WAIT, AppodealAdapter(params(AdSdk.APPODEAL)).verifyAd(badBanner(), null, AdSdk.VUNGLE, "u", null, null, null, null, observer))
        assertEquals(VerificationStatus.DO_NOT_WAIT, AppodealRewardedVerifier(params(AdSdk.APPODEAL)).verifyAd(Any(), null, AdSdk.UNITY, "u", null, null, null, null, observer))
        assertEquals(listOf("BANNER AD_NETWORK_NOT_SUPPORTED VUNGLE", "REWARDED AD_NETWORK_NOT_SUPPORTED UNITY"), notVerified)
    }

    @Test
    fun xMediatorBannerOfABlockedDomainIsBlockedWithoutWaitingAndUnsupportedFormatsAreTold() {
        val xMediator = XMediatorBannerAdapter(params(AdSdk.XMEDIATOR))
        // Fyber is in the config, yet this banner call still returns DO_NOT_WAIT. The block shows
        // up later as a report request and as the handler's BLOCKED state.
        assertEquals(VerificationStatus.DO_NOT_WAIT, xMediator.verifyAd(badBanner(), null, AdSdk.FYBER, null, "unit-x", null, null, null, observer))
        waitUntil { server.received("/api/report").isNotEmpty() }
        assertEquals(AdStateResult.BLOCKED, xMediator.adNetworkHandler!!.getAdState())

        // The return values are ignored here; only the notices are checked. MediationAdHandler is
        // recorded as an interstitial and RewardedMediationAdapter as rewarded.
        MediationAdHandler(params(AdSdk.XMEDIATOR)).verifyAd(Any(), null, AdSdk.MINTEGRAL, "u", null, null, null, null, observer)
        RewardedMediationAdapter(params(AdSdk.XMEDIATOR)).verifyAd(Any(), null, AdSdk.PANGLE, "u", null, null, null, null, observer)
        assertEquals(listOf("INTERSTITIAL AD_NETWORK_NOT_SUPPORTED MINTEGRAL", "REWARDED AD_NETWORK_NOT_SUPPORTED PANGLE"), notVerified)
    }

    @Test
    fun automatticBannerIsVerifiedByItsNetworksAdapterAndAnUnsupportedOneIsTold() {
        val automattic = AutomatticBannerAdapter(params(AdSdk.AUTOMATTIC))
        assertEquals(VerificationStatus.DO_NOT_WAIT, automattic.verifyAd(badBanner(), null, AdSdk.FYBER, "unit-w", null, null, null, null, observer))
        // The test waits for both the BLOCKED state and the report request, since the state alone
        // does not show that the report has reached the server.
        waitUntil { automattic.adNetworkHandler!!.getAdState() == AdStateResult.BLOCKED }
        waitUntil { server.received("/api/report").isNotEmpty() }
        // The same adapter is reused with an unsupported network. Only this second call adds a
        // notice.
        automattic.verifyAd(badBanner(), null, AdSdk.INMOBI, "u", null, null, null, null, observer)
        assertEquals(listOf("BANNER AD_NETWORK_NOT_SUPPORTED INMOBI"), notVerified)
    }

    @Test
    fun customMediationVerifiesSupportedNetworksAndTellsOfUnsupportedOnes() {
        val custom = CustomInterstitialAdapter(params(AdSdk.CUSTOM))
        assertEquals(VerificationStatus.WAIT_FOR_DIAGNOSING, custom.verifyAd(ChartboostAd(Renderer(cleanAdPage(app, "https://cb.example/c"))), null, AdSdk.CHARTBOOST, "u", "unit-c", null, null, null, observer))
        // For a chartboost ad, the custom interstitial adapter picks ChartboostInterstitialPlayer
        // as its handler.
        assertTrue(custom.adNetworkHandler is ChartboostInterstitialPlayer)
        CustomBannerAdapter(params(AdSdk.CUSTOM)).verifyAd(badBanner(), null, AdSdk.APPLOVIN, "u", "u", null, null, null, observer)
        assertEquals(listOf("BANNER AD_NETWORK_NOT_SUPPORTED APPLOVIN"), notVerified)
    }
}
