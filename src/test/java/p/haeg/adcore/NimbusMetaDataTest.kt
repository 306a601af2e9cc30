package p.haeg.adcore

import com.adsbynimbus.request.NimbusResponse
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A Nimbus ad's markup and creative id, read from the bid the publisher hands in for its ad unit. */
@RunWith(RobolectricTestRunner::class)
class NimbusMetaDataTest {
    private fun metaData(bids: Map<String, NimbusResponse>, unit: String): NimbusAdMetaData {
        val bidding = object : AdConfig {
            override fun getEmptyBidding(adFormat: AdFormat, mediationAdUnitId: String): Any? = null
            override fun getBiddingValue(adFormat: AdFormat, mediationAdUnitId: String): Any? =
                bids["$adFormat/$mediationAdUnitId"]
        }
        val adInfo = AdInfo(AdSdk.NIMBUS, Any(), AdFormat.BANNER, unit)
        val params = AdNetworkParams(EventsBridge(), adInfo, null, EventBus(AdScopeProvider.getScope()), adData = bidding)
        return NimbusAdMetaData(params).apply { extract(WeakReference(bidding)) }
    }

    @Test
    fun bidMarkupIsClassifiedAndCreativeIdTaken() {
        val vast = NimbusResponse(NimbusResponse.Bid("cr-1", "video", "<?xml version=\"1.0\"?><VAST/>", "a-1"))
        val mraid = NimbusResponse(NimbusResponse.Bid("x<crid>7</crid>", "static", "<script src=\"mraid.js\"></script>", "a-2"))
        val bids = mapOf("BANNER/unit-v" to vast, "BANNER/unit-m" to mraid)

        val video = metaData(bids, "unit-v")
        assertEquals(AdDataType.VAST, video.markupType)
        assertEquals(CreativeType.VIDEO, video.adType)
        assertEquals("cr-1", video.creativeId)
        assertEquals("<?xml version=\"1.0\"?><VAST/>", video.vastMarkup)

        val rich = metaData(bids, "unit-m")
        assertEquals(AdDataType.MRAID, rich.markupType)
        assertEquals(CreativeType.MRAID, rich.adType)
        assertEquals("<crid>7</crid>", rich.creativeId)

        // No bid for the unit: nothing is classified.
        val none = metaData(bids, "other")
        assertEquals(AdDataType.UNKNOWN, none.markupType)
        assertNull(none.mraidMarkup)
    }
}
