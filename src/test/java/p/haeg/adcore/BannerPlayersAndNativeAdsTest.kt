/*
 * Builds an SDK config on disk that gives each network its key lists, then checks that three ad
 * readers pull creative ids, markup and ids out of ad objects carrying their response as text: the
 * Facebook banner adapter, the Unity banner wrapper and the MAX native ad. setUp has to run before
 * each test. It clears the PrefsStore singleton, writes sdk_c.json, flags it as present, loads it
 * into RemoteConfig.sdkConfig and refreshes AdNetworkRegistry, in that order. The tests then read
 * results through AdNetworkDataProvider and each reader's own getters.
 */
package p.haeg.adcore

import android.app.Application
import android.content.Context
import android.webkit.WebView
import android.widget.FrameLayout
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.applovin.mediation.MaxAd
import java.io.File
import java.lang.reflect.Proxy
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A network's banner player and native ad read their ad as the SDK config says. */
@RunWith(RobolectricTestRunner::class)
class BannerPlayersAndNativeAdsTest {
    /**
     * Robolectric's application context serves as the context for the views, the files directory
     * and the preferences.
     */
    private val app: Application = RuntimeEnvironment.getApplication()

    /** A banner view of the network that keeps its ad response as text. */
    private class BannerView(context: Context, val response: String) : FrameLayout(context)

    @Before
    fun setUp() {
        // The facebook banner lists the keys markup and ct with md 2, and the applovin native
        // lists ads with md 3. These keys match the fields the tests later put into their
        // responses, so ct-7 in a response becomes the creative id.
        val adSdks = JSONObject()
            .put("facebook", JSONObject().put("banner", JSONObject().put("data", JSONObject().put("keys", JSONArray().put("markup").put("ct")).put("md", 2))))
            .put("applovin", JSONObject().put("native", JSONObject().put("raw", JSONObject().put("keys", JSONArray().put("ads")).put("md", 3))))
        // With the singleton cleared, getOrCreate builds a fresh store over this test's
        // application, so flags from an earlier test cannot carry over.
        PrefsStore.instance = null
        val prefs = PrefsStore.getOrCreate(app)
        SdkSettings.apiKey = "key-1"
        // The file is written, flagged in prefs, loaded and only then is the registry refreshed,
        // so the refresh sees the config just loaded.
        File(app.filesDir, "GEFiles").apply { mkdirs() }.resolve("sdk_c.json").writeText(JSONObject().put("adSdks", adSdks).toString())
        prefs.putBoolean("ge_sdk_c_exist", true)
        RemoteConfig.sdkConfig.loadFromFile()
        AdNetworkRegistry.getInstance().refresh()
    }

    @Test
    fun facebookBannerPlayerGivesItsViewAndTheCreativeOfItsResponse() {
        val response = JSONObject().put("markup", "<div>ad</div>").put("ct", "ct-7").put("request_id", "rq-1")
        val banner = BannerView(app, response.toString()).apply { addView(WebView(app)) }
        val info = AdInfo(AdSdk.FACEBOOK, banner, AdFormat.BANNER, "unit-1")
        // onAdLoaded gets no ad, so everything must come from the banner the adapter was built
        // with.
        val player: AdNetworkDataProvider = FacebookBannerAdapter(banner, info).apply { onAdLoaded(null) }

        assertSame(banner, player.getViewGroup())
        assertEquals("ct-7", player.getCreativeId(null))
        // request_id is not among the configured keys, yet getRequestId is still expected to
        // return rq-1.
        assertEquals("<div>ad</div>" to "rq-1", (player as FacebookBannerAdapter).getMarkup() to player.getRequestId())
        // A creative id the mediation already reported wins over the response's.
        info.creativeId = "known"
        assertEquals("known", player.getCreativeId(null))
    }

    @Test
    fun unityBannerWrapperTakesTheCidOfTheUrlsItsAdKeeps() {
        // The response is a query string rather than JSON, so the creative id can only come from
        // the cid pattern.
        val banner = BannerView(app, "https://ads.example/show?cid=c-42&b=1")
        // This config is passed straight in rather than read from setUp's file. The regex
        // cid=[^&]+ matches cid=c-42, and dropping the cid= key leaves c-42.
        val config = UnityInterstitialReflectionConfig(JSONObject().put("banner", JSONObject().put("obj", JSONObject().put("md", 2))
            .put("cid", JSONObject().put("key", "cid=").put("ml", 10).put("reg", "cid=[^&]+"))), "banner")
        val player: AdNetworkDataProvider = UnityBannerWrapper(banner, AdInfo(AdSdk.UNITY, banner, AdFormat.BANNER, "u-1"), config)

        assertSame(banner, player.getViewGroup())
        assertEquals("c-42", player.getCreativeId(null))
    }

    @Test
    fun maxNativeAdTakesTheCreativeOfItsPlacementsResponse() {
        // The proxy answers getAdUnitId with max-unit and every other MaxAd call with null, so the
        // unit id can only come from that one method.
        val maxAd = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MaxAd::class.java)) { _, method, _ ->
            if (method.name == "getAdUnitId") "max-unit" else null
        } as MaxAd
        // The placement_id extra zone-9 matches the response's zone_id, which ties this ad to that
        // response.
        val info = AdInfo(AdSdk.MAX, maxAd, AdFormat.NATIVE, "max-unit").apply { setExtras(mapOf("placement_id" to "zone-9"), null) }
        val nativeAd = MaxNativeAd2(maxAd, info)
        val response = JSONObject().put("zone_id", "zone-9").put("event_id", "ev-3").put("ads", JSONArray().put(JSONObject().put("ad_id", "crid-n")))
        // The loaded view carries the response, and the configured ads key leads to ads[0].ad_id,
        // crid-n.
        nativeAd.onAdLoaded(BannerView(app, response.toString()))

        assertEquals("crid-n", nativeAd.getCreativeId(null))
        assertEquals("ev-3" to "max-unit", nativeAd.getSdkAdId() to nativeAd.getAdUnitId())
        // After destroy nothing of the ad is left.
        nativeAd.destroy()
        // After destroy both getters return empty strings, not null.
        assertEquals("" to "", nativeAd.getCreativeId(null) to nativeAd.getAdUnitId())
    }
}
