package com.garlano.ituner.media.service2

import android.os.Looper
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.SentResult
import com.garlano.ituner.MyApplication
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.appunlock.AppUnlockRepositoryImpl
import com.garlano.ituner.media.service2.mediabrowser.CarMediaBrowser
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.mytuner.dataprovider.api.API
import com.garlano.mytuner.dataprovider.api.APIResponse
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.StreamWrapper
import com.garlano.mytuner.dataprovider.db.objects.URLWrapper
import com.garlano.mytuner.standin.MyTunerServerStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import radio.serbia.stubs.LocalStreamServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class MediaService2Test {

    private val streams = LocalStreamServer(300, "Artist - Song").start()
    private val api = MyTunerServerStandIn("metadata-key")
    private lateinit var service: MediaService2
    private lateinit var controller: MediaControllerCompat

    @Before
    fun setUp() {
        System.setProperty(API.BASE_URL_PROPERTY, api.baseUrl())
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600, 0) }
        val app = MyApplication.getInstance()
        app.metadataBundle.putString(MediaService2.METADATA_HMAC_KEY, "metadata-key")
        AppSettingsManager.init("radio_serbia", "", AppUnlockRepositoryImpl(app), app.appUsageTrackerModule)
        service = Robolectric.buildService(MediaService2::class.java).create().get()
        controller = MediaControllerCompat(app, service.sessionToken!!)
    }

    @After
    fun tearDown() {
        service.onDestroy()
        streams.stop()
        api.close()
    }

    /** An episode is a playable with plain stream URLs (station URLs are stored obfuscated). */
    private fun episode(vararg urls: String) =
        object : PodcastEpisode(APIResponse.APIPodcastEpisode(7, "Episode seven", 0, urls[0]), 3, "") {
            override fun getUrls() = urls.map { StreamWrapper(URLWrapper(it)) }
        }

    private fun runUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }

    private val state get() = controller.playbackState?.state

    /**
     * What the session announces. Under Robolectric a controller reads metadata from the framework
     * controller's shadow, which the session never reaches, so it is read from the compat session.
     */
    private val metadata: MediaMetadataCompat?
        get() {
            val session = MediaService2::class.java.getDeclaredField("session").apply { isAccessible = true }.get(service)
            val impl = MediaSessionCompat::class.java.getDeclaredField("mImpl").apply { isAccessible = true }.get(session)
            var type: Class<*> = impl.javaClass
            while (type.declaredFields.none { it.name == "mMetadata" }) type = type.superclass
            return type.getDeclaredField("mMetadata").apply { isAccessible = true }.get(impl) as MediaMetadataCompat?
        }
    private val description get() = metadata?.getText(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION)?.toString()

    @Test
    fun playsTheStationAndShowsItsIcyTitle() {
        service.play(episode(streams.url(LocalStreamServer.STREAM_PATH)))
        runUntil { state == PlaybackStateCompat.STATE_PLAYING }
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state)
        assertEquals("PodcastEpisode:7/Podcast:3", metadata!!.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))
        assertEquals("Episode seven", metadata!!.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE))
        runUntil { description != null }
        assertEquals("Artist - Song", description)
    }

    @Test
    fun aFailingStreamMovesToTheNext() {
        service.play(episode(streams.url("/gone.mp3"), streams.url(LocalStreamServer.STREAM_PATH)))
        runUntil { state == PlaybackStateCompat.STATE_PLAYING }
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state)
    }

    @Test
    fun aPlaylistExpandsToItsStream() {
        service.play(episode(streams.url(LocalStreamServer.PLS_PATH)))
        runUntil { state == PlaybackStateCompat.STATE_PLAYING }
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state)
    }

    @Test
    fun theCarTreeListsFavorites() {
        val radio = Radio.getAll(MyApplication.getInstance().daoSession).first()
        UserContentRepository().setIsFavorite(radio, true)
        val result = SentResult<MutableList<MediaBrowserCompat.MediaItem>>()
        service.onLoadChildren(CarMediaBrowser.BROWSABLE_FAVORITES, result)
        assertEquals(listOf(radio.mediaID), result.value!!.map { it.mediaId })
    }
}
