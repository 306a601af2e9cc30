package p.haeg.adcore

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebView
import com.adsbynimbus.request.NimbusResponse
import com.appharbr.sdk.configuration.AHSdkConfiguration
import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AdStateResult
import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.engine.InitializationFailureReason
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.listeners.OnAppHarbrInitializationCompleteListener
import java.lang.ref.WeakReference
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import p.haeg.adcore.server.SdkServerStandIn

/** A Nimbus ad: its markup and creative id read from the bid the publisher hands in, and its banner verified. */
@RunWith(RobolectricTestRunner::class)
class NimbusTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private var server: SdkServerStandIn? = null

    private fun bidding(bids: Map<String, NimbusResponse>) = object : AdConfig {
        override fun getEmptyBidding(adFormat: AdFormat, mediationAdUnitId: String): Any? = null
        override fun getBiddingValue(adFormat: AdFormat, mediationAdUnitId: String): Any? = bids["$adFormat/$mediationAdUnitId"]
    }

    private fun params(bidding: AdConfig, unit: String, adObject: Any, listener: com.appharbr.sdk.engine.listeners.AHListener? = null) =
        AdNetworkParams(EventsBridge(), AdInfo(AdSdk.GAM, adObject, AdFormat.BANNER, unit), adObject, EventBus(AdScopeProvider.createScope()), listener, adData = bidding)
            .apply { metaDataExtractor = NimbusAdMetaData(this) }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("timed out", condition())
    }

    @After
    fun tearDown() {
        cancelServices()
        server?.stop()
        System.clearProperty("appharbr.endpoint")
    }

    /** The ad's page: Robolectric's WebView runs no script, so each script the SDK evaluates gets this page's answer. */
    private class AdPage(context: android.content.Context, val answers: MutableMap<String, String>) : WebView(context) {
        override fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?) {
            val answer = answers.entries.firstOrNull { script.startsWith(it.key) }?.value ?: "null"
            Handler(Looper.getMainLooper()).post { resultCallback?.onReceiveValue(answer) }
        }
    }

    /** The banner Nimbus renders, its WebView a field down. */
    private class NimbusBanner(val renderer: Any)

    @Test
    fun bannerIsVerifiedWithItsBidsCreativeAndBlockedForABadScript() {
        PrefsStore.instance = null
        PrefsStore.getOrCreate(app)
        SdkSettings.apiKey = "key-1"
        SdkState.getSdkStarted().set(false)
        SdkState.getInitInProgress().set(false)
        SdkState.getSdkInitialized().set(false)
        val config = JSONObject().put("w_s", JSONObject().put("c", JSONObject())).put("rates", JSONObject())
            .put("adSdks", JSONObject()).put("apiUrl", "//gw.example/api/").put("initEndpoint", "init")
            .put("reportEndpoint", "report").put("statsEndpoint", "stats").put("impSampleRate", 1.0).put("statRate", 1.0)
        val standIn = SdkServerStandIn(config.toString(), "window.cfg=#{cfg};", "{\"domains\":{\"bad.example\":1}}", setOf("key-1"))
        server = standIn
        System.setProperty("appharbr.endpoint", standIn.baseUrl())
        HttpsURLConnection.setDefaultSSLSocketFactory(standIn.sslSocketFactory())
        var outcome: Any? = null
        AppHarbr.initialize(app, AHSdkConfiguration.Builder("key-1").build(), object : OnAppHarbrInitializationCompleteListener {
            override fun onSuccess() { outcome = "success" }
            override fun onFailure(reason: InitializationFailureReason) { outcome = reason }
        })
        waitFor { outcome != null && RemoteConfig.settings.getWrapperScript() != null }

        val page = AdPage(app, mutableMapOf("window.cfg=" to """{"location":"https://nimbus.example/ad","entries":[]}""",
            "window.getHtml();" to """{"html":"<div>ad</div>"}""", "window.getTiming();" to """{"cr":0.2}""", "window.getEntries();" to "[]"))
        val banner = NimbusBanner(page)
        val bid = NimbusResponse(NimbusResponse.Bid("nb-42", "static", "<div>ad</div>", "auction-1"))
        val told = mutableListOf<List<AdBlockReason>>()
        val verifier = NimbusBannerAdapter(params(bidding(mapOf("BANNER/unit-n" to bid)), "unit-n", banner) { _, _, _, reasons -> told.add(reasons!!.toList()) })
        verifier.onAdLoaded(banner)

        waitFor { standIn.received("/api/init").isNotEmpty() }
        // The session reports the creative of the Nimbus bid, found through the banner's holder.
        val init = standIn.received("/api/init").single().fields
        assertEquals(listOf("nb-42", "https://nimbus.example/ad"), listOf(init["cid"], init["url"]))
        page.answers["window.getEntries();"] = """[{"url":"https://cdn.bad.example/x.js","type":"script"}]"""
        waitFor { told.isNotEmpty() }
        assertEquals(listOf(listOf(AdBlockReason.BLOCKED_DOMAIN)), told)
        assertEquals(AdStateResult.BLOCKED, verifier.getAdState())
        verifier.release()
    }

    @Test
    fun bidMarkupIsClassifiedAndCreativeIdTaken() {
        val vast = NimbusResponse(NimbusResponse.Bid("cr-1", "video", "<?xml version=\"1.0\"?><VAST/>", "a-1"))
        val mraid = NimbusResponse(NimbusResponse.Bid("x<crid>7</crid>", "static", "<script src=\"mraid.js\"></script>", "a-2"))
        val bids = bidding(mapOf("BANNER/unit-v" to vast, "BANNER/unit-m" to mraid))
        fun metaData(unit: String) = (params(bids, unit, Any()).metaDataExtractor as NimbusAdMetaData).apply { extract(WeakReference(bids)) }

        val video = metaData("unit-v")
        assertEquals(listOf(AdDataType.VAST, CreativeType.VIDEO, "cr-1"), listOf(video.markupType, video.adType, video.creativeId))
        assertEquals("<?xml version=\"1.0\"?><VAST/>", video.vastMarkup)
        val rich = metaData("unit-m")
        assertEquals(listOf(AdDataType.MRAID, CreativeType.MRAID, "<crid>7</crid>"), listOf(rich.markupType, rich.adType, rich.creativeId))
        // No bid for the unit: nothing is classified.
        val none = metaData("other")
        assertEquals(AdDataType.UNKNOWN, none.markupType)
        assertNull(none.mraidMarkup)
    }
}
