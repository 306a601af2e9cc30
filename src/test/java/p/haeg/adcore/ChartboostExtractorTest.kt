/*
 * Tests the two Chartboost helpers. extractActivity searches an ad object by reflection, no deeper
 * than the given depth, for the ad's activity. It stores what it finds in the holder and publishes
 * ON_AD_ACTIVITY_DISPLAYED, even when nothing is found. decodeContent turns content into text
 * according to the name of its encoding.
 */
package p.haeg.adcore

import android.app.Activity
import com.appharbr.sdk.engine.AdSdk
import com.chartboost.sdk.view.CBImpressionActivity
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A Chartboost ad's activity found in the SDK's ad object, and its encoded content decoded. */
@RunWith(RobolectricTestRunner::class)
class ChartboostExtractorTest {
    /**
     * Puts the activity two fields below the ad object: ChartboostAd, then presenter, then
     * activity.
     */
    private class Presenter(val activity: Any?)
    private class ChartboostAd(val presenter: Presenter)

    private val holder = object : AbstractAdView() {
        override fun getCreativeId(webView: android.webkit.WebView?): String? = null
        override fun getAdNetwork(): AdSdk? = AdSdk.CHARTBOOST
        override fun getAdType() = CreativeType.UNKNOWN
    }

    @Test
    fun adActivityIsFoundAndPublished() {
        val activity = Robolectric.buildActivity(CBImpressionActivity::class.java).get()
        // With Dispatchers.Unconfined, subscribers run inline, so published is filled before each
        // assertion.
        val eventBus = EventBus(kotlinx.coroutines.CoroutineScope(Dispatchers.Unconfined))
        val published = mutableListOf<Activity?>()
        eventBus.subscribe<Activity?>(AdEvent.ON_AD_ACTIVITY_DISPLAYED) { published += it }

        ChartboostDataExtractor.extractActivity(ChartboostAd(Presenter(activity)), ReflectionId.CHARTBOOST_INTERSTITIAL_JSON_WEBVIEW, 3, holder, eventBus)
        assertSame(activity, holder.getActivity())
        assertEquals(listOf<Activity?>(activity), published)

        // No activity in the ad: the event still goes out, empty.
        ChartboostDataExtractor.extractActivity(ChartboostAd(Presenter(null)), ReflectionId.CHARTBOOST_BANNER_DATA, 3, holder, eventBus)
        assertEquals(listOf<Activity?>(activity, null), published)

        // The search goes no deeper than the config's depth: the activity two steps down is out of reach of 1.
        ChartboostDataExtractor.extractActivity(ChartboostAd(Presenter(activity)), ReflectionId.CHARTBOOST_REWARDED_MRAID_ACTIVITY, 1, holder, eventBus)
        assertEquals(listOf<Activity?>(activity, null, null), published)
    }

    @Test
    fun contentIsDecodedByItsEncoding() {
        // Base64 content is decoded, and an empty encoding returns the content unchanged. gzip and
        // a null encoding both give null.
        assertEquals("<html>ad</html>", ChartboostDataExtractor.decodeContent("base64", "PGh0bWw+YWQ8L2h0bWw+"))
        assertEquals("<html>ad</html>", ChartboostDataExtractor.decodeContent("", "<html>ad</html>"))
        assertNull(ChartboostDataExtractor.decodeContent("gzip", "H4sI"))
        assertNull(ChartboostDataExtractor.decodeContent(null, "x"))
    }
}
