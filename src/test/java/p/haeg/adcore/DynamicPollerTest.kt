/*
 * Checks DynamicPoller.create2 with webview as the primary key. fetch is called repeatedly until
 * it gives a non-null value, and that value reaches the callback. After the callback, the poll's
 * duration is added to a JSON list kept in PrefsStore under dynamic_poller_durations_webview. The
 * next poll is expected to start from the average of that list. A poll that times out yields null
 * and leaves the list unchanged.
 */
package p.haeg.adcore

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DynamicPollerTest {

    /**
     * Blocks until the callback runs, then waits up to 60 seconds for the stored list to reach the
     * stored count. The extra 200 ms lets the write settle before the next poll reads it.
     */
    private fun poll(timeoutMillis: Long, stored: Int, fetch: () -> String?): String? {
        val done = CountDownLatch(1)
        var result: String? = null
        DynamicPoller.create2(PollerConfig(50, timeoutMillis, 3, AdScopeProvider.createScope(), primaryKey = "webview", secondaryKey = null),
            fetch) { result = it; done.countDown() }
        assertTrue(done.await(60, TimeUnit.SECONDS))
        // The duration is stored after the callback.
        val end = System.currentTimeMillis() + 60_000
        while (storedCount() < stored && System.currentTimeMillis() < end) Thread.sleep(20)
        Thread.sleep(200)
        return result
    }

    private fun storedCount() = PrefsStore.getInstance().getString("dynamic_poller_durations_webview", null)?.let { storedDurations().size } ?: 0

    private fun storedDurations() = JSONObject(PrefsStore.getInstance().getString("dynamic_poller_durations_webview", null))
        .getJSONArray("polling_durations").let { a -> (0 until a.length()).map { a.getLong(it) } }

    @Test
    fun pollDurationsAreKeptAndTheNextPollStartsFromTheirAverage() {
        PrefsStore.getOrCreate(RuntimeEnvironment.getApplication())
        SdkSettings.apiKey = "key-1"
        var calls = 0
        // fetch succeeds only on its third call. The single stored duration is expected to be at
        // least 150.
        assertEquals("found", poll(5000, 1) { if (++calls == 3) "found" else null })
        val first = storedDurations().single()
        assertTrue(first >= 150)
        // Found at the first look, yet only after the stored average.
        assertEquals("found", poll(5000, 2) { "found" })
        // Although fetch succeeds at once, the second stored duration is at least the first minus
        // 20, because the poll waited for the stored average.
        assertTrue(storedDurations()[1] >= first - 20)
        // A poll that times out gives null and stores nothing.
        assertNull(poll(300, 2) { null })
        assertEquals(2, storedDurations().size)
    }
}
