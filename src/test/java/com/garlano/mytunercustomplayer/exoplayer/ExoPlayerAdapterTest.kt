/*
 * Drives the ExoPlayer-backed adapter against a local HTTP stream server, recording every state
 * callback as a short string in events so each test can assert their order. Playback runs
 * asynchronously, so tests poll through runUntil, which alternately advances the Robolectric main
 * looper and sleeps the test thread. The player is released and the server stopped after each
 * test.
 */
package com.garlano.mytunercustomplayer.exoplayer

import android.os.Looper
import com.garlano.mytunercustomplayer.AbstractMediaPlayer
import com.garlano.mytunercustomplayer.equalizer.AndroidNativeEqualizer
import com.garlano.mytunercustomplayer.exoplayer.exceptions.UnsupportedStreamTypeException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import radio.serbia.stubs.LocalStreamServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ExoPlayerAdapterTest {

    /**
     * Each test instance starts its own server, serving the stream title that the metadata test
     * expects.
     */
    private val server = LocalStreamServer(300, "Artist - Song").start()
    private val events = mutableListOf<String>()
    private val player = ExoPlayerAdapter(RuntimeEnvironment.getApplication(), AndroidNativeEqualizer(), true)

    init {
        player.setOnStateListener(object : AbstractMediaPlayer.OnStateListener {
            override fun onPrepared() { events += "prepared" }
            override fun onBufferingChanged(isBuffering: Boolean) { events += "buffering=$isBuffering" }
            override fun onCompletion() { events += "completion" }
            override fun onError(playerTag: String, what: Int, extra: Int) { events += "error:$playerTag" }
            override fun onSeekComplete() { events += "seek" }
            override fun onPlayPauseChanged() { events += "playpause" }
        })
    }

    @After
    fun tearDown() {
        player.release()
        server.stop()
    }

    /**
     * Polls for up to 60 seconds and returns quietly on timeout, so every caller asserts its
     * condition afterwards. Idling the main looper lets the player's posted callbacks run, and the
     * short sleep gives the network threads time to work.
     */
    private fun runUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }

    @Test
    fun playsAStreamAndPassesOnItsIcyTitle() {
        val titles = mutableListOf<String>()
        player.setOnMetadataListener { titles += it }
        player.setDataSource(server.url(LocalStreamServer.STREAM_PATH), null, null, null)
        player.prepareAsync(true, -1)
        runUntil { titles.isNotEmpty() }
        // Expected callback order: buffering starts, prepare completes, then buffering ends.
        assertEquals(listOf("buffering=true", "prepared", "buffering=false"), events.take(3))
        assertTrue(player.isPlaying)
        assertEquals("Artist - Song", titles.first())
        assertEquals("Artist - Song", player.icyMetadata)
    }

    @Test
    fun unreachableStreamReportsALocalError() {
        val url = server.url(LocalStreamServer.STREAM_PATH)
        // Stopping the server before setDataSource leaves a URL that refuses connections, and the
        // adapter reports this with the LOCAL tag.
        server.stop()
        player.setDataSource(url, null, null, null)
        player.prepareAsync(true, -1)
        runUntil { "error:LOCAL" in events }
        assertTrue(events.toString(), "error:LOCAL" in events)
    }

    @Test(expected = UnsupportedStreamTypeException::class)
    fun adaptiveStreamIsRefused() {
        // An .m3u8 path makes prepareAsync throw UnsupportedStreamTypeException directly, so no
        // polling is needed.
        player.setDataSource(server.url("/live.m3u8"), null, null, null)
        player.prepareAsync(true, -1)
    }
}
