package p.haeg.adcore

import android.util.Base64
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataEnricherTest {

    private fun enrichNow(enricher: DataEnricher, sink: AdDataSink): AdDataSink {
        val done = CountDownLatch(1)
        enricher.enrich(sink) { done.countDown() }
        assertTrue(done.await(10, TimeUnit.SECONDS))
        return sink
    }

    @Test
    fun vastContentLosesItsHtmlResources() {
        val sink = AdDataSink("s", null).apply {
            content = JSONObject().put("ge_vast_content", "<Ad><HTMLResource><b>x</b></HTMLResource><MediaFile>v.mp4</MediaFile></Ad>")
        }
        enrichNow(DataEnricherImpl(), sink)
        assertEquals("<Ad><MediaFile>v.mp4</MediaFile></Ad>", sink.content!!.getString("ge_vast_content"))
    }

    @Test
    fun base64TagAndHtmlAreDecodedAndPlainTextIsKept() {
        val encoded = Base64.encodeToString("<script src=a.js></script>".toByteArray(), Base64.NO_WRAP)
        val sink = enrichNow(DefaultDataEnricher(), AdDataSink("s", null).apply { tag = encoded; html = "<p>plain</p>" })
        assertEquals("<script src=a.js></script>", sink.tag)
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
}
