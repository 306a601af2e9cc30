/*
 * Checks that AppHarbr.shouldBlockNativeAd judges AdMob and Pangle native ads by the text and URLs
 * they carry, against a server started by startSdk. Each test waits until the block list holds
 * bad.example before judging, because the list arrives asynchronously after start. The judgement
 * itself is synchronous: the returned result is asserted right away. tearDown stops the server and
 * clears the endpoint property.
 */
package p.haeg.adcore

import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AdStateResult
import com.appharbr.sdk.engine.AppHarbr
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGImageItem
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData
import com.google.android.gms.ads.nativead.NativeAd
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import p.haeg.adcore.server.SdkServerStandIn

@RunWith(RobolectricTestRunner::class)
class NativeAdTest {
    private var server: SdkServerStandIn? = null

    @After
    fun tearDown() {
        server?.stop()
        System.clearProperty("appharbr.endpoint")
    }

    @Test
    fun admobNativeAdNamingABlockedDomainIsBlockedAndACleanOneVerified() {
        server = startSdk(RuntimeEnvironment.getApplication(), JSONObject().put("admob", JSONObject()))
        // Without this wait, a judgement made before the block list loads could find no blocked
        // domain and return VERIFIED.
        waitUntil { RemoteConfig.blockListConfig.domains.has("bad.example") }

        // The domain shop.bad.example appears only inside the headline text, yet the ad is
        // blocked, so a subdomain of a listed domain counts as a match.
        val blocked = AppHarbr.shouldBlockNativeAd(AdSdk.ADMOB, NativeAd("Win big at shop.bad.example", "Open", null, 0))
        assertEquals(AdStateResult.BLOCKED, blocked.adStateResult)
        assertEquals(setOf(AdBlockReason.BLOCKED_DOMAIN), blocked.reasons)
        // The same call with no blocked domain in any field gives VERIFIED, not UNKNOWN.
        assertEquals(AdStateResult.VERIFIED, AppHarbr.shouldBlockNativeAd(AdSdk.ADMOB, NativeAd("Ad", "Open", "1.99", 0)).adStateResult)
    }

    @Test
    fun pangleNativeAdWhoseTitleNamesABlockedDomainIsBlocked() {
        server = startSdk(RuntimeEnvironment.getApplication(), JSONObject().put("pangle", JSONObject().put("native", JSONObject())))
        waitUntil { RemoteConfig.blockListConfig.domains.has("bad.example") }
        // The blocked domain appears only in the title ("Sale on bad.example"); the image URL's
        // host is not under it.
        val data = PAGNativeAdData(PAGImageItem("https://cdn.pangle.example/i.png"), "Sale on bad.example", "Shoes", "Go",
            PAGNativeAdData.PAGNativeMediaType.PAGNativeMediaTypeImage)

        assertEquals(AdStateResult.BLOCKED, AppHarbr.shouldBlockNativeAd(AdSdk.PANGLE, PAGNativeAd(data)).adStateResult)
    }
}
