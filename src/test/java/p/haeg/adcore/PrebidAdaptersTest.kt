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
import org.prebid.mobile.rendering.networking.BaseNetworkTask
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import p.haeg.adcore.server.SdkServerStandIn

/** Prebid ads that AdMob mediates, verified by the adapters of AdAdapterFactory's PREBID slots. */
@RunWith(RobolectricTestRunner::class)
class PrebidAdaptersTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private var server: SdkServerStandIn? = null

    @After
    fun tearDown() {
        cancelServices()
        server?.stop()
        System.clearProperty("appharbr.endpoint")
    }

    /** Prebid's AdMob adapter as AdMob hands it in: the ad's Prebid id, its bid request and, once shown, its page. */
    private class PrebidAdMobAd(val extras: Bundle, val task: BaseNetworkTask, val page: Any?)

    private fun bids(adm: String) = JSONObject().put("seatbid", JSONArray().put(JSONObject().put("bid", JSONArray()
        .put(JSONObject().put("impid", "imp-0").put("crid", "other").put("adm", "<div>other</div>"))
        .put(JSONObject().put("impid", "imp-1").put("crid", "pb-7").put("adm", adm))))).toString()

    /** The params an AdMob wrapper hands the factory: the publisher's in-app bidding links the ad unit to the Prebid ad. */
    private fun params(ad: PrebidAdMobAd, mediation: AdSdk = AdSdk.ADMOB, told: MutableList<List<AdBlockReason>> = mutableListOf()) =
        AdNetworkParams(EventsBridge(), AdInfo(mediation, ad, AdFormat.INTERSTITIAL, "unit-p"), ad, EventBus(AdScopeProvider.createScope()),
            { _, _, _, reasons -> told.add(reasons!!.toList()) }, adData = object : AdConfig {
                override fun getEmptyBidding(adFormat: AdFormat, mediationAdUnitId: String): Any? = null
                override fun getBiddingValue(adFormat: AdFormat, mediationAdUnitId: String): Any? = ad.takeIf { mediationAdUnitId == "unit-p" }
            })

    private fun ad(adm: String, page: Any? = null) =
        PrebidAdMobAd(Bundle().apply { putString("PrebidInterstitialAdapterExtraId", "imp-1") }, BaseNetworkTask(bids(adm)), page)

    private val prebidSection = JSONObject().put("p_uuid", JSONObject().put("md", 2)).put("p_data", JSONObject().put("md", 2))
        .put("wv", JSONObject().put("md", 2)).put("a_dialog", JSONObject().put("md", 2))

    @Test
    fun mraidInterstitialOfABadScriptIsBlockedAndReportedWithItsBidsCreative() {
        val standIn = startSdk(app, JSONObject().put("admob", JSONObject().put("interstitial", JSONObject().put("prebid", prebidSection))))
        server = standIn
        waitUntil { RemoteConfig.blockListConfig.domains.has("bad.example") }
        val page = cleanAdPage(app, "https://prebid.example/ad")
        val ad = ad("<script src=\"mraid.js\"></script>", page)
        val told = mutableListOf<List<AdBlockReason>>()
        val adapter = AdapterFactory().createAd(params(ad, told = told))
        assertTrue(adapter is PrebidInterstitialAdapter3)
        adapter.onAdLoaded(ad)
        adapter.onAdDisplayed(ad)
        waitUntil { standIn.received("/api/init").isNotEmpty() }
        val init = standIn.received("/api/init").single().fields
        assertEquals(listOf("pb-7", "https://prebid.example/ad"), listOf(init["cid"], init["url"]))
        assertEquals(AdStateResult.UNKNOWN, adapter.getAdState())
        page.loadBadScript()
        waitUntil { told.isNotEmpty() }
        assertEquals(listOf(listOf(AdBlockReason.BLOCKED_DOMAIN)), told)
        assertEquals(AdStateResult.BLOCKED, adapter.getAdState())
        adapter.release()
    }

    @Test
    fun theBidsMarkupAndTheMediationChooseTheAdapterAndItsReflectionIds() {
        val standIn = startSdk(app, JSONObject().put("admob", JSONObject().put("interstitial", JSONObject().put("prebid", prebidSection))))
        server = standIn
        val factory = AdapterFactory()
        val vast = params(ad("<?xml version=\"1.0\"?><VAST/>"))
        assertTrue(factory.createAd(vast) is PrebidVastAdapter)
        assertEquals(PrebidMediationRefIdParams(ReflectionId.PREBID_ADMOB_INTERSTITIAL_VAST_WEBVIEW,
            ReflectionId.PREBID_ADMOB_INTERSTITIAL_VAST_DIALOG, ReflectionId.PREBID_ADMOB_INTERSTITIAL_VAST_EXOPLAYER),
            factory.buildConfigFor(vast, AdDataType.VAST))
        assertEquals(PrebidMediationRefIdParams(ReflectionId.PREBID_MAX_INTERSTITIAL_MRAID_WEBVIEW, ReflectionId.PREBID_MAX_INTERSTITIAL_MRAID_DIALOG),
            factory.buildConfigFor(params(ad(""), AdSdk.MAX), AdDataType.MRAID))
        // Another mediation, or markup that is neither, gets no ids.
        assertEquals(PrebidMediationRefIdParams(), factory.buildConfigFor(params(ad(""), AdSdk.GAM), AdDataType.VAST))
        assertEquals(PrebidMediationRefIdParams(), factory.buildConfigFor(vast, AdDataType.JSON))
    }
}
