/*
 * Checks three network readers on in-memory input, with no SDK started. VungleAdTracker picks,
 * from a holder's list, the Advertisement whose placement equals the one it was built with.
 * AppLovinNativeAdResponse reads the creative and event ids from a JSON response only when the
 * response's zone matches its own. MaxNativeJsonExtractor places an object it finds under a native
 * key. Holder gives the first two readers an object with an ad list and a response string to
 * search.
 */
package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.vungle.warren.model.Advertisement
import java.lang.ref.WeakReference
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules by which the network adapters read an ad's creative id and data. */
@RunWith(RobolectricTestRunner::class)
class NetworkRulesTest {
    /**
     * The first two tests fill only the field their reader uses: the Vungle test leaves response
     * empty and the AppLovin test leaves ads empty.
     */
    private class Holder(val ads: List<Any>, val response: String)

    @Test
    fun vungleTrackerTakesTheAdvertisementOfItsOwnPlacement() {
        /**
         * The placements are "other" and "mine", so a tracker built with "mine" must skip the
         * first entry and return crid-2. Only the second entry carries a video URL, and the test
         * expects VIDEO from it.
         */
        val screen = Holder(listOf(Advertisement("other", "a1", "crid-1", "", ""), Advertisement("mine", "a2", "crid-2", "https://v.example/x.mp4", "")), "")
        val tracker = VungleAdTracker(AdFormatConfig(null, "interstitial"), AdSdk.VUNGLE, AdFormat.INTERSTITIAL, ReflectionId.UNCACHEABLE, "mine")
        assertEquals("crid-2", tracker.getCreativeId(screen))
        assertEquals(CreativeType.VIDEO, tracker.getMediaType())
        // Without an id, only an Advertisement of the empty placement matches.
        assertNull(VungleAdTracker(AdFormatConfig(null, "interstitial"), AdSdk.VUNGLE, AdFormat.INTERSTITIAL, ReflectionId.UNCACHEABLE, null).getCreativeId(screen))
    }

    @Test
    fun appLovinNativeResponseIsTakenOnlyForItsZone() {
        // The native raw rule lists the single key "ads", which is the array that the response
        // below holds.
        val config = object : AbstractNetworkConfig(JSONObject().put("native", JSONObject().put("raw", JSONObject().put("keys", JSONArray().put("ads")).put("md", 3))), "native") {}
        // The response zone is "Zone-1", in mixed case, and its first ad's ad_id is crid-a.
        val response = JSONObject().put("zone_id", "Zone-1").put("event_id", "ev-1").put("ads", JSONArray().put(JSONObject().put("ad_id", "crid-a")))
        val holder = Holder(emptyList(), response.toString())

        val other = AppLovinNativeAdResponse(config, AdSdk.APPLOVIN, AdFormat.NATIVE, "zone-2")
        other.extract(WeakReference(holder))
        // zone-2 differs from Zone-1, so extract leaves no creative id.
        assertNull(other.getCreativeId())
        // The zone is compared without case.
        val mine = AppLovinNativeAdResponse(config, AdSdk.APPLOVIN, AdFormat.NATIVE, "zone-1")
        mine.extract(WeakReference(holder))
        // Both ids are taken from the one response: crid-a from ads[0].ad_id and ev-1 from
        // event_id.
        assertEquals("crid-a" to "ev-1", mine.getCreativeId() to mine.getEventId())
        // Without a zone, the key is "<size>_<type>" in lower case.
        assertEquals("banner_video", AppLovinAdUtils.getZoneOrSizeKey(JSONObject().put("ad_size", "BANNER").put("ad_type", "Video")))
    }

    @Test
    fun maxNativeJsonNestsTheLastFoundObjectUnderTheMissingNativeKey() {
        val response = JSONObject().put("ortb_response", JSONObject().put("value", JSONObject().put("title", "t")))
        val nested = MaxNativeJsonExtractor().insertNativeAd(response)
        // The object under ortb_response.value is expected one level deeper, under a new "native"
        // key, with its title unchanged.
        assertEquals("t", nested.getJSONObject("ortb_response").getJSONObject("value").getJSONObject("native").getString("title"))
    }
}
