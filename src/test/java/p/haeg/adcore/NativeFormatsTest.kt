/*
 * Judges custom-format and Prebid native ads through AppHarbr.shouldBlockNativeAd with the same
 * arguments a host app would pass. In each test, startSdk is given a per-network config, a blocked
 * and a clean ad are judged, and the reports the server received are checked. Judgement returns at
 * once, but reports arrive asynchronously, so the server is polled before its requests are read.
 * tearDown stops the server and clears the endpoint property.
 */
package p.haeg.adcore

import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AdStateResult
import com.appharbr.sdk.engine.AppHarbr
import com.google.android.gms.ads.nativead.MediaContent
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.prebid.mobile.PrebidNativeAd
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import p.haeg.adcore.server.SdkServerStandIn

/** Native formats other than the app's AdMob NativeAd, judged through AppHarbr.shouldBlockNativeAd as a host calls it. */
@RunWith(RobolectricTestRunner::class)
class NativeFormatsTest {
    private var server: SdkServerStandIn? = null

    @After
    fun tearDown() {
        server?.stop()
        System.clearProperty("appharbr.endpoint")
    }

    /** A custom-format ad as Ad Manager serves it: its assets kept as the JSON they came in. */
    private class TemplateAd(val assets: String) : NativeCustomFormatAd {
        override fun getMediaContent() = MediaContent()
    }

    @Test
    fun gamAndAdMobNativeAdsOfEachFormatAreBlockedForABlockedDomainInTheirAssets() {
        // Lookup entry for GAM native: the key "Headline" and the value "crid" name fields of the
        // asset JSON below.
        val jData = JSONObject().put("keys", JSONArray().put("Headline")).put("value", "crid").put("md", 2)
        val standIn = startSdk(RuntimeEnvironment.getApplication(),
            JSONObject().put("gam", JSONObject().put("native", JSONObject().put("j_data", jData))).put("admob", JSONObject()))
        for (mediation in listOf(AdSdk.GAM, AdSdk.ADMOB)) {
            // The blocked URL sits in the "Click" asset; the clean ad below differs only in that
            // host and its crid, so the host alone decides the outcome.
            val blocked = AppHarbr.shouldBlockNativeAd(mediation, TemplateAd("""{"crid":"t-1","Headline":"Deals","Click":"https://shop.bad.example/p"}"""))
            assertEquals(AdStateResult.BLOCKED, blocked.adStateResult)
            assertEquals(setOf(AdBlockReason.BLOCKED_DOMAIN), blocked.reasons)
            assertEquals(AdStateResult.VERIFIED,
                AppHarbr.shouldBlockNativeAd(mediation, TemplateAd("""{"crid":"t-2","Headline":"Deals","Click":"https://shop.fine.example/p"}""")).adStateResult)
        }
        // Two blocked ads, one per mediation, give exactly two reports; the clean ads add none.
        waitUntil { standIn.received("/api/report").size == 2 }
        // Both reports name the same blocked click URL, so distinct() leaves a single entry.
        assertEquals(listOf("https://shop.bad.example/p"), standIn.received("/api/report").map { it.fields["burl"] }.distinct())
        // A GAM NativeAd, and a Prebid ad delivered as one, are GAM's native ads.
        for (mediation in listOf(AdSdk.GAM, AdSdk.PREBID)) {
            // Here the blocked domain sits in a plain NativeAd's headline text, and both GAM and
            // Prebid block it.
            assertEquals(AdStateResult.BLOCKED, AppHarbr.shouldBlockNativeAd(mediation, NativeAd("Win big at shop.bad.example", "Open", null, 0)).adStateResult)
        }
    }

    @Test
    fun prebidNativeAdWithABlockedDomainInAFieldIsBlockedAndReported() {
        val standIn = startSdk(RuntimeEnvironment.getApplication(), JSONObject().put("prebid", JSONObject()))
        // Only the last field differs between the ads built here, so the image URL alone decides
        // the outcome.
        fun ad(image: String) = PrebidNativeAd("Shoes", "Sale", "Shop", "Buy", null, image)

        val blocked = AppHarbr.shouldBlockNativeAd(AdSdk.PREBID, ad("https://cdn.bad.example/i.png"))
        assertEquals(AdStateResult.BLOCKED, blocked.adStateResult)
        assertEquals(setOf(AdBlockReason.BLOCKED_DOMAIN), blocked.reasons)
        waitUntil { standIn.received("/api/report").isNotEmpty() }
        // The report's burl is the blocked image URL.
        assertEquals("https://cdn.bad.example/i.png", standIn.received("/api/report").first().fields["burl"])
        // Unlike the GAM test, this clean check runs after the report wait; it uses a different
        // host and returns VERIFIED.
        assertEquals(AdStateResult.VERIFIED, AppHarbr.shouldBlockNativeAd(AdSdk.PREBID, ad("https://cdn.fine.example/i.png")).adStateResult)
    }
}
