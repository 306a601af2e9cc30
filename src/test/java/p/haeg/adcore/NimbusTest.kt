/*
 * Tests how a Nimbus bid reaches the SDK. bidding() builds an AdConfig that returns the
 * NimbusResponse stored under "<AdFormat>/<unit>". NimbusAdMetaData and the Nimbus banner adapters
 * read the creative id and markup from that bid. Three tests start the SDK and load a banner whose
 * ScriptedAdPage supplies the page URL. Each expects the /api/init session to carry the bid's
 * creative id, and two of them then add a blocked script and expect BLOCKED_DOMAIN at the
 * listener. The last test only classifies bid markup.
 */
package p.haeg.adcore

import android.app.Application
import com.adsbynimbus.request.NimbusResponse
import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AdStateResult
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import p.haeg.adcore.server.SdkServerStandIn

/** A Nimbus ad: its markup and creative id read from the bid the publisher hands in, and its banner verified. */
@RunWith(RobolectricTestRunner::class)
class NimbusTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private var server: SdkServerStandIn? = null

    /**
     * Lookups use the key "<AdFormat>/<unit>". For example, a BANNER ad on unit-n reads
     * "BANNER/unit-n", an unknown unit gives null, and the empty bidding is always null.
     */
    private fun bidding(bids: Map<String, NimbusResponse>) = object : AdConfig {
        override fun getEmptyBidding(adFormat: AdFormat, mediationAdUnitId: String): Any? = null
        override fun getBiddingValue(adFormat: AdFormat, mediationAdUnitId: String): Any? = bids["$adFormat/$mediationAdUnitId"]
    }

    /**
     * The params carry the bidding config as adData, and the NimbusAdMetaData installed on them is
     * built from these same params.
     */
    private fun params(bidding: AdConfig, unit: String, adObject: Any, listener: com.appharbr.sdk.engine.listeners.AHListener? = null) =
        AdNetworkParams(EventsBridge(), AdInfo(AdSdk.GAM, adObject, AdFormat.BANNER, unit), adObject, EventBus(AdScopeProvider.createScope()), listener, adData = bidding)
            .apply { metaDataExtractor = NimbusAdMetaData(this) }

    /**
     * startSdk set the endpoint property process-wide, so it is cleared here along with the
     * services and the server before the next test starts its own.
     */
    @After
    fun tearDown() {
        cancelServices()
        server?.stop()
        System.clearProperty("appharbr.endpoint")
    }

    /** The banner Nimbus renders, its WebView a field down. */
    private class NimbusBanner(val renderer: Any)

    @Test
    fun bannerIsVerifiedWithItsBidsCreativeAndBlockedForABadScript() {
        val standIn = startSdk(app)
        server = standIn
        val page = cleanAdPage(app, "https://nimbus.example/ad")
        val banner = NimbusBanner(page)
        val bid = NimbusResponse(NimbusResponse.Bid("nb-42", "static", "<div>ad</div>", "auction-1"))
        val told = mutableListOf<List<AdBlockReason>>()
        val verifier = NimbusBannerAdapter(params(bidding(mapOf("BANNER/unit-n" to bid)), "unit-n", banner) { _, _, _, reasons -> told.add(reasons!!.toList()) })
        /**
         * The banner itself is passed, so the adapter has to search inside it for the
         * ScriptedAdPage.
         */
        verifier.onAdLoaded(banner)

        /**
         * The session is awaited before checking fields, because the init request arrives
         * asynchronously.
         */
        waitUntil { standIn.received("/api/init").isNotEmpty() }
        // The session reports the creative of the Nimbus bid, found through the banner's holder.
        val init = standIn.received("/api/init").single().fields
        /**
         * cid comes from the bid (nb-42), while url comes from the location that the page's
         * window.cfg= answer reports.
         */
        assertEquals(listOf("nb-42", "https://nimbus.example/ad"), listOf(init["cid"], init["url"]))
        page.loadBadScript()
        waitUntil { told.isNotEmpty() }
        /**
         * Exactly one listener call is expected, carrying one reason.
         */
        assertEquals(listOf(listOf(AdBlockReason.BLOCKED_DOMAIN)), told)
        assertEquals(AdStateResult.BLOCKED, verifier.getAdState())
        verifier.release()
    }

    /** A banner GAM served: its ad response names the auction its line item was won in; the page two fields down. */
    private class GamBanner(val response: String, val renderer: Any)

    @Test
    fun aGamBannerOfTheNimbusBidsAuctionIsVerifiedByTheNimbusBannerAdapter() {
        /**
         * The regex adid=[\w-]+ matches "adid=auction-9" in the banner's response URL and stops at
         * the "&". auction-9 is the auction of the bid stored for unit-g.
         */
        val event = JSONObject().put("key", "adid=").put("ml", 14).put("reg", "adid=[\\w-]+").put("md", 2)
        server = startSdk(app, JSONObject().put("gam", JSONObject().put("banner", JSONObject().put("event", event).put("wv", JSONObject().put("md", 2)))))
        val bids = bidding(mapOf("BANNER/unit-g" to NimbusResponse(NimbusResponse.Bid("nb-9", "static", "<div>ad</div>", "auction-9"))))
        /**
         * The adapter is built through AdAdapterFactory with GAM as the network and the bids as
         * adData, the way a mediation wrapper would call it.
         */
        fun adapter(banner: GamBanner) = AdAdapterFactory.createBannerAdapter(AdSdk.GAM,
            AdNetworkParams(EventsBridge(), AdInfo(AdSdk.GAM, banner, AdFormat.BANNER, "unit-g"), banner, EventBus(AdScopeProvider.createScope()), adData = bids))
        val banner = GamBanner("https://gam.example/ad?adid=auction-9&x=1", NimbusBanner(cleanAdPage(app, "https://nimbus.example/gam")))
        val verifier = adapter(banner)!!
        /**
         * Because the auction matches, the factory is expected to return the Nimbus adapter
         * instead of a GAM one.
         */
        assertEquals(NimbusBannerAdapter::class.java, verifier.javaClass)
        verifier.onAdLoaded(banner)

        waitUntil { server!!.received("/api/init").isNotEmpty() }
        assertEquals(listOf("nb-9", "https://nimbus.example/gam"), server!!.received("/api/init").single().fields.let { listOf(it["cid"], it["url"]) })
        verifier.release()
        // The ad of another auction is not the Nimbus bid's.
        assertEquals(false, adapter(GamBanner("https://gam.example/ad?adid=auction-8&x=1", Any())) is NimbusBannerAdapter)
    }

    /** A Nimbus response that carries the view it rendered, as the banner's WebView search reaches it. */
    private class RenderedResponse(bid: Bid, val rendered: Any) : NimbusResponse(bid)

    @Test
    fun bannerRenderedFromTheBidIsBlockedForABadScript() {
        server = startSdk(app)
        val page = cleanAdPage(app, "https://nimbus.example/native")
        /**
         * The page sits only on the response's rendered field.
         */
        val bid = RenderedResponse(NimbusResponse.Bid("nb-7", "native", "<div>ad</div>", "auction-2"), NimbusBanner(page))
        val told = mutableListOf<List<AdBlockReason>>()
        /**
         * The ad object is a bare Any(), so the page can only be found through the bid.
         */
        val verifier = NimbusBannerAdapter2(params(bidding(mapOf("BANNER/unit-r" to bid)), "unit-r", Any()) { _, _, _, reasons -> told.add(reasons!!.toList()) })
        /**
         * null is passed on purpose, to show that the adapter does not need the loaded ad object.
         */
        verifier.onAdLoaded(null)

        waitUntil { server!!.received("/api/init").isNotEmpty() }
        assertEquals("nb-7", server!!.received("/api/init").single().fields["cid"])
        page.loadBadScript()
        waitUntil { told.isNotEmpty() }
        assertEquals(listOf(listOf(AdBlockReason.BLOCKED_DOMAIN)), told)
        verifier.release()
    }

    @Test
    fun bidMarkupIsClassifiedAndCreativeIdTaken() {
        // The first markup is an XML prolog followed by a VAST element.
        val vast = NimbusResponse(NimbusResponse.Bid("cr-1", "video", "<?xml version=\"1.0\"?><VAST/>", "a-1"))
        // The second markup loads mraid.js. Its bid's creative field is "x<crid>7</crid>", and the
        // test expects "<crid>7</crid>", without the leading x.
        val mraid = NimbusResponse(NimbusResponse.Bid("x<crid>7</crid>", "static", "<script src=\"mraid.js\"></script>", "a-2"))
        val bids = bidding(mapOf("BANNER/unit-v" to vast, "BANNER/unit-m" to mraid))
        // Each call builds fresh params for the unit and runs extract, so every unit's result is
        // read from its own NimbusAdMetaData.
        fun metaData(unit: String) = (params(bids, unit, Any()).metaDataExtractor as NimbusAdMetaData).apply { extract(WeakReference(bids)) }

        val video = metaData("unit-v")
        assertEquals(listOf(AdDataType.VAST, CreativeType.VIDEO, "cr-1"), listOf(video.markupType, video.adType, video.creativeId))
        assertEquals("<?xml version=\"1.0\"?><VAST/>", video.vastMarkup)
        val rich = metaData("unit-m")
        // The markup is expected to be classified as MRAID in both fields, and the creative id is
        // checked in the same list.
        assertEquals(listOf(AdDataType.MRAID, CreativeType.MRAID, "<crid>7</crid>"), listOf(rich.markupType, rich.adType, rich.creativeId))
        // No bid for the unit: nothing is classified.
        val none = metaData("other")
        assertEquals(AdDataType.UNKNOWN, none.markupType)
        assertNull(none.mraidMarkup)
    }
}
