package com.garlano.mytunercustomplayer.exoplayer

import android.os.Looper
import com.garlano.mytunercustomplayer.AbstractMediaPlayer
import com.garlano.mytunercustomplayer.equalizer.AndroidNativeEqualizer
import com.garlano.mytunercustomplayer.exoplayer.exceptions.UnsupportedStreamTypeException
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class ExoPlayerAdapterTest {

    private lateinit var server: HttpServer
    private val events = mutableListOf<String>()

    private val listener = object : AbstractMediaPlayer.OnStateListener {
        override fun onPrepared() { events += "prepared" }
        override fun onBufferingChanged(isBuffering: Boolean) { events += "buffering=$isBuffering" }
        override fun onCompletion() { events += "completion" }
        override fun onError(playerTag: String, what: Int, extra: Int) { events += "error:$playerTag" }
        override fun onSeekComplete() { events += "seek" }
        override fun onPlayPauseChanged() { events += "playpause" }
    }

    @Before
    fun startServer() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/tone.wav") { exchange ->
            val body = wav(8000, 2)
            exchange.responseHeaders.add("Content-Type", "audio/wav")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    @After
    fun stopServer() = server.stop(0)

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    private fun runUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }

    @Test
    fun preparesAndPlaysAStream() {
        val player = ExoPlayerAdapter(RuntimeEnvironment.getApplication(), AndroidNativeEqualizer(), true)
        player.setOnStateListener(listener)
        player.setDataSource(url("/tone.wav"), null, null, null)
        player.prepareAsync(true, -1)
        runUntil { "prepared" in events }
        assertTrue(events.toString(), "prepared" in events)
        assertTrue(player.isPlaying)
        player.release()
    }

    @Test
    fun icyTitleReachesTheMetadataListener() {
        val socket = java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))
        thread {
            socket.accept().use { client ->
                val input = client.getInputStream().bufferedReader()
                while (input.readLine().orEmpty().isNotEmpty()) Unit
                val out = client.getOutputStream()
                out.write("HTTP/1.0 200 OK\r\nContent-Type: audio/wav\r\nicy-metaint: $ICY_INTERVAL\r\n\r\n".toByteArray())
                val audio = wav(8000, 4)
                val title = "StreamTitle='Artist - Song';".toByteArray()
                val blocks = (title.size + 15) / 16
                var offset = 0
                runCatching {
                    while (offset < audio.size) {
                        val end = minOf(offset + ICY_INTERVAL, audio.size)
                        out.write(audio, offset, end - offset)
                        offset = end
                        out.write(blocks)
                        out.write(title.copyOf(blocks * 16))
                    }
                }
            }
        }
        val player = ExoPlayerAdapter(RuntimeEnvironment.getApplication(), AndroidNativeEqualizer(), true)
        val titles = mutableListOf<String>()
        player.setOnMetadataListener { titles += it }
        player.setDataSource("http://127.0.0.1:${socket.localPort}/live", null, null, null)
        player.prepareAsync(true, -1)
        runUntil { titles.isNotEmpty() }
        assertEquals("Artist - Song", titles.firstOrNull())
        assertEquals("Artist - Song", player.icyMetadata)
        player.release()
        socket.close()
    }

    @Test
    fun unreachableStreamReportsALocalError() {
        val player = ExoPlayerAdapter(RuntimeEnvironment.getApplication(), AndroidNativeEqualizer(), true)
        player.setOnStateListener(listener)
        val port = server.address.port
        server.stop(0)
        player.setDataSource("http://127.0.0.1:$port/tone.wav", null, null, null)
        player.prepareAsync(true, -1)
        runUntil { "error:LOCAL" in events }
        assertTrue(events.toString(), "error:LOCAL" in events)
        player.release()
    }

    @Test(expected = UnsupportedStreamTypeException::class)
    fun adaptiveStreamIsRefused() {
        val player = ExoPlayerAdapter(RuntimeEnvironment.getApplication(), AndroidNativeEqualizer(), true)
        player.setDataSource(url("/live.m3u8"), null, null, null)
        player.prepareAsync(true, -1)
    }

    private fun wav(sampleRate: Int, seconds: Int): ByteArray {
        val samples = sampleRate * seconds
        val buffer = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        buffer.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVE".toByteArray())
        buffer.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(sampleRate)
            .putInt(sampleRate * 2).putShort(2).putShort(16)
        buffer.put("data".toByteArray()).putInt(samples * 2)
        for (i in 0 until samples) buffer.putShort((Math.sin(i * 2 * Math.PI * 440 / sampleRate) * 8000).toInt().toShort())
        return buffer.array()
    }

    private companion object {
        const val ICY_INTERVAL = 4000
    }
}
