/*
 * Exercises MediaService2 under Robolectric against a local HTTP stream server and a local API
 * server: playback states, announced metadata, the car browse tree and search, the unavailable
 * sound, playback statistics rows, analytics events, recorded volume changes, the equalizer and
 * handover to a remote player. setUp points the API at the server, gives every shadow MediaPlayer
 * fixed media info, stores the HMAC key, initialises AppSettingsManager, then builds the service
 * and a controller on its session token. Robolectric's controllers neither deliver transport calls
 * nor read the session's metadata, so tests reach the compat session's fields and callback by
 * reflection and call the callback directly. runUntil alternates idling the main looper with real
 * sleeps, so both main-thread posts and the servers' threads make progress.
 */
package com.garlano.ituner.media.service2

import android.media.AudioManager
import android.media.MediaPlayer
import android.media.audiofx.Equalizer
import android.os.Looper
import android.provider.Settings
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.SentResult
import com.garlano.ituner.MyApplication
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.appunlock.AppUnlockRepositoryImpl
import com.garlano.ituner.cast.RemoteMediaPlayer
import com.garlano.ituner.data.APISyncService
import com.garlano.ituner.media.player.LocalRemotePlayerImpl
import com.garlano.ituner.media.service2.mediabrowser.CarMediaBrowser
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.mytuner.dataprovider.api.API
import com.garlano.mytuner.dataprovider.api.APIResponse
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.StreamWrapper
import com.garlano.mytuner.dataprovider.db.objects.URLWrapper
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.garlano.mytuner.standin.MyTunerServerStandIn
import com.google.firebase.analytics.FirebaseAnalytics
import io.reactivex.subjects.BehaviorSubject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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

    /**
     * A new instance is built for each test, so every test gets its own running stream server,
     * stopped in tearDown. The tests expect "Artist - Song" to come back as the stream's ICY
     * title.
     */
    private val streams = LocalStreamServer(300, "Artist - Song").start()
    /**
     * This is the same string that setUp stores under METADATA_HMAC_KEY, so the service and the
     * server use one key.
     */
    private val api = MyTunerServerStandIn("metadata-key")
    private lateinit var service: MediaService2
    private lateinit var controller: MediaControllerCompat

    @Before
    fun setUp() {
        System.setProperty(API.BASE_URL_PROPERTY, api.baseUrl())
        // Every shadow player reports a 600 ms duration and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600, 0) }
        val app = MyApplication.getInstance()
        app.metadataBundle.putString(MediaService2.METADATA_HMAC_KEY, "metadata-key")
        // AppSettingsManager is initialised with the app's unlock repository and usage tracker
        // before the service is built.
        AppSettingsManager.init("radio_serbia", "", AppUnlockRepositoryImpl(app), app.appUsageTrackerModule)
        // create() runs onCreate, after which the session token exists for the controller to
        // attach to.
        service = Robolectric.buildService(MediaService2::class.java).create().get()
        controller = MediaControllerCompat(app, service.sessionToken!!)
    }

    @After
    fun tearDown() {
        // The service is destroyed before the servers close, so it does not keep reading from them
        // while they shut down.
        service.onDestroy()
        streams.stop()
        api.close()
    }

    /** An episode is a playable with plain stream URLs (station URLs are stored obfuscated). */
    private fun episode(vararg urls: String) =
        object : PodcastEpisode(APIResponse.APIPodcastEpisode(7, "Episode seven", 0, urls[0]), 3, "") {
            // Each given URL becomes one stream entry in the same order. The tests rely on this:
            // in aFailingStreamMovesToTheNext the first URL fails and the second must be tried
            // next.
            override fun getUrls() = urls.map { StreamWrapper(URLWrapper(it)) }
        }

    private fun runUntil(condition: () -> Boolean) {
        // The 60 s limit is real time. A condition still false at the deadline just returns, so
        // the caller's next assertion reports the failure.
        val end = System.currentTimeMillis() + 60_000
        while (!condition() && System.currentTimeMillis() < end) {
            // Advancing the looper's clock by 10 ms runs due main-thread work, and the 5 ms real
            // sleep gives network and player threads time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }

    /**
     * Null until the service has published a playback state.
     */
    private val state get() = controller.playbackState?.state

    /** A private field's value, looked up the class chain. */
    private fun field(owner: Any, name: String): Any? {
        var type: Class<*> = owner.javaClass
        // Walks up from the runtime class to the first class that declares the name, so a subclass
        // field hides a superclass field with the same name. An unknown name runs off the top of
        // the chain and throws.
        while (type.declaredFields.none { it.name == name }) type = type.superclass
        return type.getDeclaredField(name).apply { isAccessible = true }.get(owner)
    }

    /**
     * MediaSessionCompat keeps its implementation in mImpl; both the metadata and the callback are
     * read from that object.
     */
    private val sessionImpl get() = field(field(service, "session")!!, "mImpl")!!

    /**
     * What the session announces. Under Robolectric a controller reads metadata from the framework
     * controller's shadow, which the session never reaches, so it is read from the compat session.
     */
    private val metadata get() = field(sessionImpl, "mMetadata") as MediaMetadataCompat?
    private val description get() = metadata?.getText(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION)?.toString()
    /**
     * The media id the session announces; comparing it shows which item was chosen even when
     * playback then fails.
     */
    private val mediaId get() = metadata?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)

    /** The service's session callback; Robolectric's controllers drop transport calls. */
    private val callback get() = sessionImpl.javaClass.getMethod("getCallback").apply { isAccessible = true }
        .invoke(sessionImpl) as MediaSessionCompat.Callback

    /**
     * Tests need the concrete class to reach its localPlayer and remotePlayer.
     */
    private val player get() = field(service, "player") as LocalRemotePlayerImpl

    /** The media ids of a car browse node. */
    private fun load(parentId: String): List<String?> {
        // The service may send children later from another thread, so the result is polled until a
        // value arrives; if none arrives within the limit, the !! fails.
        val result = SentResult<MutableList<MediaBrowserCompat.MediaItem>>()
        service.onLoadChildren(parentId, result)
        runUntil { result.value != null }
        return result.value!!.map { it.mediaId }
    }

    /** The unavailable sound's player, none before it first plays. */
    private val sound get() = field(field(service, "unavailableSound\$delegate")!!.let { (it as Lazy<*>).value!! }, "mediaPlayer") as MediaPlayer?

    /** Runs the app's sync of the catalogue against the stand-in until it stops itself. */
    private fun sync() {
        // Delivers one start command (flags 0, start id 1) and then waits until the service calls
        // stopSelf, which marks the sync as finished.
        val sync = Robolectric.buildService(APISyncService::class.java).create().startCommand(0, 1).get()
        runUntil { shadowOf(sync).isStoppedBySelf }
    }

    @Test
    fun aStationOfARadioUpdatePlaysItsStreamAndShowsItsIcyTitle() {
        // Radio 10 gets one stream at the local server and radio 11 gets none. The sync makes both
        // known to the app before they are played by media id.
        api.putRadio(4_000_000_000, 10, "Radio Ten", 1, 5, "RS")
        api.addStream(10, 100, streams.url(LocalStreamServer.STREAM_PATH))
        api.putRadio(4_000_000_000, 11, "Radio Eleven", 1, 6, "RS")
        sync()
        // Media ids for stations take the form "Radio:<id>".
        callback.onPlayFromMediaId("Radio:10", null)
        runUntil { state == PlaybackStateCompat.STATE_PLAYING }
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state)
        assertEquals("Radio Ten", metadata!!.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE))
        // The ICY title arrives after playback has started, so it gets its own wait.
        runUntil { description != null }
        assertEquals("Artist - Song", description)
        // paused while playing (a pause while buffering is told once the player is ready)
        runUntil { state == PlaybackStateCompat.STATE_PLAYING }
        // Pausing happens only once playing is reached, so the paused state is reported at once
        // rather than deferred until the player is ready.
        callback.onPause()
        runUntil { state == PlaybackStateCompat.STATE_PAUSED }
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state)
        callback.onPlay()
        runUntil { state == PlaybackStateCompat.STATE_PLAYING }
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state)
        // a radio whose update carries no stream
        callback.onPlayFromMediaId("Radio:11", null)
        // Radio 11 has no stream, so the service reports an error and starts the unavailable
        // sound; the sound's player exists from then on, which makes the !! safe.
        runUntil { state == PlaybackStateCompat.STATE_ERROR }
        assertTrue(sound!!.isPlaying)
    }

    @Test
    fun anEpisodePlayedToItsEndStopsWithoutTheUnavailableSound() {
        // A separate stream server, stopped inside this test, whose stream the test expects to
        // play through to STATE_STOPPED.
        val short = LocalStreamServer(1, "Artist - Song").start()
        service.play(episode(short.url(LocalStreamServer.STREAM_PATH)))
        runUntil { state == PlaybackStateCompat.STATE_STOPPED }
        short.stop()
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state)
        // The sound's player is null if it never played; comparing with true counts null as not
        // playing.
        assertFalse(sound?.isPlaying == true)
        assertFalse("V3_PODCAST_PLAY_FAILED" in FirebaseAnalytics.getInstance(MyApplication.getInstance()).loggedEvents)
    }

    @Test
    fun aFailingStreamMovesToTheNext() {
        // The server has no "/gone.mp3", so the first stream fails and reaching playing proves the
        // second stream was tried.
        service.play(episode(streams.url("/gone.mp3"), streams.url(LocalStreamServer.STREAM_PATH)))
        runUntil { state == PlaybackStateCompat.STATE_PLAYING }
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state)
    }

    @Test
    fun aPlaylistExpandsToItsStream() {
        // The URL serves a playlist, so playing is reached only if the service opens the stream
        // listed inside it.
        service.play(episode(streams.url(LocalStreamServer.PLS_PATH)))
        runUntil { state == PlaybackStateCompat.STATE_PLAYING }
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state)
    }

    @Test
    fun theCarTreeAnswersEachNode() {
        val app = MyApplication.getInstance()
        // Stored coordinates give the near-me node a location without a geolocation lookup; the
        // test expects Radio:1 to sort first there.
        PreferencesHelpers.setStringSetting(app, R.string.pref_key_location_ip_latitude, "44.8")
        PreferencesHelpers.setStringSetting(app, R.string.pref_key_location_ip_longitude, "20.4")
        // Radios 2 and 4 are already in the app's database without a sync. Favouriting 4 and
        // adding 2 to recents is what those two nodes are expected to list.
        UserContentRepository().setIsFavorite(Radio.get(app.daoSession, 4)!!, true)
        UserContentRepository().createRecent(Radio.get(app.daoSession, 2)!!)
        // The root lists exactly these six nodes, in this order.
        assertEquals(listOf(CarMediaBrowser.BROWSABLE_TOP_STATIONS, CarMediaBrowser.BROWSABLE_STATION_REGION_LIST,
            CarMediaBrowser.BROWSABLE_FAVORITES, CarMediaBrowser.BROWSABLE_RECENTS, CarMediaBrowser.BROWSABLE_NEAR_ME,
            CarMediaBrowser.BROWSABLE_PODCASTS), load(CarMediaBrowser.BROWSABLE_ROOT))
        assertEquals(listOf("Radio:1", "Radio:2", "Radio:4"), load(CarMediaBrowser.BROWSABLE_TOP_STATIONS))
        val regions = load(CarMediaBrowser.BROWSABLE_STATION_REGION_LIST)
        // The region node whose id ends in "/2" is expected to hold radios 1 and 2.
        assertEquals(listOf("Radio:1", "Radio:2"), load(regions.first { it!!.endsWith("/2") }!!))
        assertEquals(listOf("Radio:4"), load(CarMediaBrowser.BROWSABLE_FAVORITES))
        assertEquals(listOf("Radio:2"), load(CarMediaBrowser.BROWSABLE_RECENTS))
        assertEquals("Radio:1", load(CarMediaBrowser.BROWSABLE_NEAR_ME).first())
        // The result is read without waiting, so this expects onSearch to send its items before it
        // returns.
        val found = SentResult<MutableList<MediaBrowserCompat.MediaItem>>()
        service.onSearch("beograd", null, found)
        assertEquals(listOf("Radio:1"), found.value!!.map { it.mediaId })
        callback.onPlayFromSearch("novi sad", null)
        // The wait is on the media id, since only the choice of station is checked here.
        runUntil { mediaId == "Radio:2" }
        assertEquals("Radio:2", mediaId)
    }

    @Test
    fun aStationByMediaIdWithNoPlayableStreamPlaysTheUnavailableSound() {
        // The bundled station's stream rows are empty, which the de-obfuscation leaves as is.
        callback.onPlayFromMediaId("Radio:1", null)
        // The bundled station has no playable stream, so the service ends in an error.
        runUntil { state == PlaybackStateCompat.STATE_ERROR }
        assertEquals(PlaybackStateCompat.STATE_ERROR, state)
        assertEquals("Radio Beograd", metadata!!.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE))
        // The station is recorded as recent even though it failed to play.
        assertEquals("Radio:1", UserContentRepository().getRecents().first().selectable.mediaID)
        assertTrue(sound!!.isPlaying)
        // each stream tried is a statistics row
        val plays = MyApplication.getInstance().daoSession.gdaoAppPlaybackEventDao.loadAll()
        // Stream 2 is tried before stream 1, and each gets a row marked unsuccessful.
        assertEquals(listOf(2L to false, 1L to false), plays.map { it.stream to it.success })
        assertTrue("V3_RADIO_PLAY_FAILED" in FirebaseAnalytics.getInstance(MyApplication.getInstance()).loggedEvents)
    }

    @Test
    fun anEpisodeOfTheCarTreePlaysAndTheQueueSkipsToTheNext() {
        // The podcast is made a favourite locally so the podcasts node lists it. The server holds
        // the same podcast with episode 7 on the plain stream and episode 8 on the playlist.
        val podcast = Podcast(3, "Talks", "About talks", "Host", "https://static.example/podcasts/3/100x100bb.jpg")
        UserContentRepository().setIsFavorite(podcast, true)
        api.putPodcast(3, "Talks", "About talks", "Host", podcast.artworkUrl)
        api.addEpisode(3, 7, "Episode seven", 0, streams.url(LocalStreamServer.STREAM_PATH))
        api.addEpisode(3, 8, "Episode eight", 0, streams.url(LocalStreamServer.PLS_PATH))
        assertEquals(listOf("NAV_PODCAST_EPISODES/3"), load(CarMediaBrowser.BROWSABLE_PODCASTS))
        // Episode ids combine both ids, as "PodcastEpisode:<episode>/Podcast:<podcast>", under the
        // node "NAV_PODCAST_EPISODES/<podcast>".
        assertEquals(listOf("PodcastEpisode:7/Podcast:3", "PodcastEpisode:8/Podcast:3"), load("NAV_PODCAST_EPISODES/3"))
        callback.onPlayFromMediaId("PodcastEpisode:7/Podcast:3", null)
        runUntil { state == PlaybackStateCompat.STATE_PLAYING }
        assertEquals("Episode seven", metadata!!.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE))
        // Skipping from episode 7 moves to episode 8, which must also reach playing through its
        // playlist.
        callback.onSkipToNext()
        runUntil { mediaId == "PodcastEpisode:8/Podcast:3" && state == PlaybackStateCompat.STATE_PLAYING }
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state)
        // Skipping from the last episode wraps around to the first.
        callback.onSkipToNext()
        runUntil { mediaId == "PodcastEpisode:7/Podcast:3" }
        assertEquals("PodcastEpisode:7/Podcast:3", mediaId)
    }

    @Test
    fun playTimeIsCountedUntilStopWithTheEpisodeStatisticsAndVolumeChangesAreStored() {
        val app = MyApplication.getInstance()
        // Total play time keeps growing across the app's life, so only the increase counts.
        val before = app.appUsageTrackerModule.totalPlayTime
        service.play(episode(streams.url(LocalStreamServer.STREAM_PATH)))
        runUntil { state == PlaybackStateCompat.STATE_PLAYING }
        // Play time is counted in whole seconds of the wall clock.
        val playing = System.currentTimeMillis()
        // Waiting more than 1500 ms of wall-clock time guarantees at least one whole second to
        // count.
        runUntil { System.currentTimeMillis() > playing + 1500 }
        callback.onStop()
        // Play time and the episode's row are checked right after onStop with no wait, so both
        // must be recorded when stop is handled.
        assertTrue(app.appUsageTrackerModule.totalPlayTime - before >= 1)
        assertTrue("V3_PODCAST_PLAY_SUCCESS" in FirebaseAnalytics.getInstance(app).loggedEvents)
        // single() also checks that exactly one episode row was written.
        val episodePlayed = app.daoSession.gdaoAppPodcastEventDao.loadAll().single()
        assertTrue(episodePlayed.success && episodePlayed.episode == 7L && episodePlayed.time_played!! >= 1)

        val audio = app.getSystemService(AudioManager::class.java)
        // Setting half the maximum and then notifying the volume_music settings URI is the change
        // the service is expected to record. With a maximum of 15, 15/2 is 7, about 0.47, which is
        // within the 0.1 tolerance.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0)
        app.contentResolver.notifyChange(Settings.System.getUriFor("volume_music"), null)
        val changes = app.daoSession.gdaoAppVolumeChangeDao
        runUntil { changes.count() > 0 }
        assertEquals(0.5f, changes.loadAll().last().end_volume, 0.1f)
    }

    @Test
    fun volumeChangesInQuickSuccessionAreStoredAsOne() {
        val app = MyApplication.getInstance()
        val audio = app.getSystemService(AudioManager::class.java)
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // Integer division sets levels near one fifth, one half and four fifths; with a maximum of
        // 15 these are 3, 7 and 12, that is 0.2, about 0.47 and 0.8.
        for (volume in listOf(max / 5, max / 2, max * 4 / 5)) {
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0)
            app.contentResolver.notifyChange(Settings.System.getUriFor("volume_music"), null)
            val changed = System.currentTimeMillis()
            // Changes 100 ms apart are expected to merge into one row running from the first level
            // to the last.
            runUntil { System.currentTimeMillis() > changed + 100 }
        }
        val changes = app.daoSession.gdaoAppVolumeChangeDao
        runUntil { changes.count() > 0 }
        val change = changes.loadAll().single()
        assertEquals(0.2f, change.start_volume, 0.1f)
        assertEquals(0.8f, change.end_volume, 0.1f)
    }

    @Test
    fun theEqualizerPresetChosenInTheSettingsIsApplied() {
        val app = MyApplication.getInstance()
        service.play(episode(streams.url(LocalStreamServer.STREAM_PATH)))
        runUntil { state == PlaybackStateCompat.STATE_PLAYING }
        // The preset is stored first and only then announced, so the receiver reads the new value;
        // idling the looper delivers the event.
        PreferencesHelpers.setStringSetting(app, R.string.pref_key_eq, "1")
        EventsHelper.sendEvent(app, "com.garlano.mytuner.events.PREF_EQUALIZER_PRESET_CHANGED")
        shadowOf(Looper.getMainLooper()).idle()
        // The local player's equalizer object is expected to hold preset 1 as a short.
        val equalizer = field(player.localPlayer, "equalizer")!!
        assertEquals(1.toShort(), field(equalizer, "preset"))
        // attached to the player's audio session once prepared
        assertTrue(field(equalizer, "equalizer") is Equalizer)
    }

    @Test
    fun aCastReceiverTakesThePlaybackOverAndHandsItBack() {
        service.play(episode(streams.url(LocalStreamServer.STREAM_PATH)))
        runUntil { state == PlaybackStateCompat.STATE_PLAYING }
        // The Cast stand-in finds no receiver; its connection states are given as a receiver would.
        @Suppress("UNCHECKED_CAST")
        val status = field(player.remotePlayer!!, "status") as BehaviorSubject<RemoteMediaPlayer.ConnectionStatus>
        // Pushing CONNECTING and then CONNECTED into the remote player's status subject is
        // expected to move playback to the remote player at once, with the session still reporting
        // playing.
        status.onNext(RemoteMediaPlayer.ConnectionStatus.CONNECTING)
        status.onNext(RemoteMediaPlayer.ConnectionStatus.CONNECTED)
        assertFalse(player.isUsingLocalPlayer())
        assertTrue(player.remotePlayer!!.isPlaying() && !player.localPlayer.isPlaying())
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state)
        // Disconnecting hands playback back, and the local player resumes only after a wait.
        status.onNext(RemoteMediaPlayer.ConnectionStatus.DISCONNECTING)
        status.onNext(RemoteMediaPlayer.ConnectionStatus.NOT_CONNECTED)
        runUntil { player.localPlayer.isPlaying() }
        assertTrue(player.isUsingLocalPlayer() && player.localPlayer.isPlaying())
    }
}
