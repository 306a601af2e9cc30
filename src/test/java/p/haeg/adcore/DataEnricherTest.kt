/*
 * Runs each enricher on an AdDataSink and checks how it rewrites the sink's fields: VAST content
 * loses its HTMLResource blocks, a Base64 tag is decoded while plain html stays, a later run takes
 * an earlier run's data with file URLs rewritten, and GAM native video gets one click-through and
 * a store link. Every test goes through enrichNow, so assertions only read the sink once the
 * enricher has called back.
 */
package p.haeg.adcore

import android.util.Base64
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataEnricherTest {

    /**
     * Makes the callback-based enrich blocking: the latch opens when the completion callback runs,
     * and the test fails if that takes more than 60 seconds. Returns the same sink it was given,
     * so a call can be chained.
     */
    private fun enrichNow(enricher: DataEnricher, sink: AdDataSink): AdDataSink {
        val done = CountDownLatch(1)
        enricher.enrich(sink) { done.countDown() }
        assertTrue(done.await(60, TimeUnit.SECONDS))
        return sink
    }

    @Test
    fun vastContentLosesItsHtmlResources() {
        val sink = AdDataSink("s", null).apply {
            // The HTMLResource element, inner markup included, is expected to go, while its
            // sibling MediaFile stays.
            content = JSONObject().put("ge_vast_content", "<Ad><HTMLResource><b>x</b></HTMLResource><MediaFile>v.mp4</MediaFile></Ad>")
        }
        enrichNow(DataEnricherImpl(), sink)
        assertEquals("<Ad><MediaFile>v.mp4</MediaFile></Ad>", sink.content!!.getString("ge_vast_content"))

        val multiline = AdDataSink("t", null).apply {
            content = JSONObject().put("ge_vast_content", "<Ad>\n<HTMLResource>\n<b>x</b>\n</HTMLResource>\n<MediaFile>v.mp4</MediaFile>\n</Ad>")
        }
        enrichNow(DataEnricherImpl(), multiline)
        // Only the element is removed; the newlines on either side of it stay, which is why two
        // newlines follow <Ad> in the result.
        assertEquals("<Ad>\n\n<MediaFile>v.mp4</MediaFile>\n</Ad>", multiline.content!!.getString("ge_vast_content"))
    }

    @Test
    fun base64TagAndHtmlAreDecodedAndPlainTextIsKept() {
        // NO_WRAP keeps the encoded tag on one line with no trailing newline.
        val encoded = Base64.encodeToString("<script src=a.js></script>".toByteArray(), Base64.NO_WRAP)
        val sink = enrichNow(DefaultDataEnricher(), AdDataSink("s", null).apply { tag = encoded; html = "<p>plain</p>" })
        assertEquals("<script src=a.js></script>", sink.tag)
        // The html is not Base64, so it is expected back unchanged.
        assertEquals("<p>plain</p>", sink.html)
    }

    @Test
    fun laterRequestsGetTheFirstRunsDataAndFileUrlsAreRewritten() {
        val enricher = HtmlDataEnricher2()
        enrichNow(enricher, AdDataSink("s", null).apply { html = "<img src=\"file:///data/ad/img.png\">" })
        // Once a run has data, a later sink is filled from it without its own providers running.
        val second = enrichNow(enricher, AdDataSink("t", null).apply { html = "<p>other</p>" })
        assertEquals("<img src=\"mobile-sdk-file://data/ad/img.png\">", second.html)
    }

    @Test
    fun gamNativeVideoGetsThePreferredClickThroughAndAStoreLink() {
        val app = RuntimeEnvironment.getApplication()
        // Clearing the shared instance makes getOrCreate build prefs for this test's application
        // instead of reusing an earlier one.
        PrefsStore.instance = null
        val prefs = PrefsStore.getOrCreate(app)
        SdkSettings.apiKey = "key-1"
        prefs.putBoolean("ge_sdk_c_exist", true)
        val config = JSONObject().put("psp", "https://play\\.google\\.com/store/apps/details\\?id=.+")
            .put("adSdks", JSONObject().put("gam", JSONObject().put("native", JSONObject().put("pct", 1))))
        // The config must be on disk before loadFromFile reads it, and the registry is refreshed
        // only after that load.
        File(app.filesDir, "GEFiles").apply { mkdirs() }.resolve("sdk_c.json").writeText(config.toString())
        RemoteConfig.sdkConfig.loadFromFile()
        AdNetworkRegistry.getInstance().refresh()
        // Two click actions: type 1 with a url and an app_package_id, type 2 with a url only.
        val actions = JSONArray()
            .put(JSONObject().put("type", 1).put("url", "https://a.example/c").put("app_package_id", "com.x"))
            .put(JSONObject().put("type", 2).put("url", "https://b.example/c"))
        val sink = AdDataSink("s", null).apply {
            content = JSONObject().put("video", JSONObject().put("vast_xml", "<Linear><VideoClicks></VideoClicks></Linear>"))
                .put("tracking_urls_and_actions", JSONObject().put("click_actions", actions))
        }
        enrichNow(NativeDataEnricher(), sink)
        // The type-1 action is kept alone, its url goes into the VAST, then it becomes a store link.
        assertEquals("<Linear><VideoClicks><ClickThrough><![CDATA[https://a.example/c]]></ClickThrough></VideoClicks></Linear>",
            sink.content!!.getJSONObject("video").getString("vast_xml"))
        val kept = sink.content!!.getJSONObject("tracking_urls_and_actions").getJSONArray("click_actions")
        assertEquals(1, kept.length())
        assertEquals("https://play.google.com/store/apps/details?id=com.x", kept.getJSONObject(0).getString("url"))
    }
}
