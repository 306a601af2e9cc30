/*
 * Tests PlaylistExtractor and PlaylistParser against a JDK HttpServer on a free loopback port. The
 * server offers a PLS with one absolute and one relative entry, an M3U, a plain audio response, a
 * single redirect to the M3U and an endless redirect chain. processUrl returns the files a URL
 * resolves to and whether they came from a playlist. parsePlaylist separates playlist entries from
 * direct streams, or skips a URL. A fresh server is created before each test and stopped after it.
 */
package com.garlano.ituner.media.service2.dependencies.streams.parser

import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import radio.serbia.stubs.LocalStreamServer
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class PlaylistExtractorTest {

    private lateinit var server: HttpServer

    @Before
    fun startServer() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // File2 is relative, so it must be resolved against the playlist's own URL.
        serve("/station.pls", "audio/x-scpls", "[playlist]\nNumberOfEntries=2\nFile1=http://example.org/a.mp3\nFile2=/b.aac\n")
        serve("/list.m3u", "audio/x-mpegurl", "#EXTM3U\n#EXTINF:-1,Station\nhttp://example.org/live\n")
        serve("/live.mp3", "audio/mpeg", "ID3")
        // Sends a 302 with no body (length -1) that points at the M3U.
        server.createContext("/moved") { exchange ->
            exchange.responseHeaders.add("Location", "/list.m3u")
            exchange.sendResponseHeaders(302, -1)
            exchange.close()
        }
        // Each /loop/n redirects to /loop/n+1, so the chain never ends by itself.
        server.createContext("/loop/") { exchange ->
            val hop = exchange.requestURI.path.substringAfterLast('/').toInt()
            exchange.responseHeaders.add("Location", "/loop/${hop + 1}")
            exchange.sendResponseHeaders(302, -1)
            exchange.close()
        }
        server.start()
    }

    @After
    fun stopServer() = server.stop(0)

    private fun serve(path: String, type: String, body: String) = server.createContext(path) { exchange ->
        exchange.responseHeaders.add("Content-Type", type)
        // body.length equals the byte count only because every body here is ASCII.
        exchange.sendResponseHeaders(200, body.length.toLong())
        exchange.responseBody.use { it.write(body.toByteArray()) }
    }

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    @Test
    fun playlistExpandsToItsEntries() {
        val playlist = PlaylistExtractor.processUrl(url("/station.pls"))
        assertTrue(playlist.isFromPlaylist)
        assertEquals(listOf("http://example.org/a.mp3", url("/b.aac")), playlist.files)

        val stream = PlaylistExtractor.processUrl(url("/live.mp3"))
        assertFalse(stream.isFromPlaylist)
        assertEquals(listOf(url("/live.mp3")), stream.files)
    }

    @Test
    fun redirectIsFollowedToThePlaylist() {
        assertEquals(listOf("http://example.org/live"), PlaylistExtractor.processUrl(url("/moved")).files)
    }

    @Test
    fun redirectsStopAfterFiveHops() {
        // Starting from /loop/0, five hops reach /loop/5, which is returned as the file.
        assertEquals(listOf(url("/loop/5")), PlaylistExtractor.processUrl(url("/loop/0")).files)
    }

    @Test
    fun parserHandsPlaylistEntriesBackAndStreamsOut() {
        val stream = LocalStreamServer(1, "Title").start()
        val parser = PlaylistParser()
        val pls = parser.parsePlaylist(stream.url(LocalStreamServer.PLS_PATH))
        assertEquals(ParseResult.PARSED, pls.resultType)
        assertEquals(listOf(stream.url(LocalStreamServer.STREAM_PATH)), pls.playlistStreams.toList())
        val direct = parser.parsePlaylist(pls.playlistStreams.first())
        assertEquals(listOf(stream.url(LocalStreamServer.STREAM_PATH)), direct.directStreams.toList())
        // A URL whose path ends in .m3u8, even with a query, is skipped rather than parsed.
        assertEquals(ParseResult.SKIPPED, parser.parsePlaylist("http://example.org/live.m3u8?x=1").resultType)
        stream.stop()
    }

    @Test
    fun unknownProtocolStandsAsASingleFile() {
        // An rtsp URL comes back unchanged as the only file.
        assertEquals(listOf("rtsp://example.org/live"), PlaylistExtractor.processUrl("rtsp://example.org/live").files)
    }
}
