package com.garlano.mytuner.dataprovider.api

import android.content.Context
import android.database.sqlite.SQLiteConstraintException
import com.garlano.mytuner.dataprovider.api.apple.AppleSongsAPI
import com.garlano.mytuner.dataprovider.db.DatabaseManager
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.greendao.GDAOAppPlaybackEvent
import com.garlano.mytuner.dataprovider.db.greendao.GDAOAppPodcastEvent
import com.garlano.mytuner.dataprovider.db.objects.AppUsageEvent
import com.garlano.mytuner.dataprovider.db.objects.AppVolumeChange
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.Setting
import com.garlano.mytuner.dataprovider.db.objects.Stream
import com.garlano.mytuner.standin.MyTunerServerStandIn
import java.util.Date
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The API and metadata clients against the server stand-in on this machine.
 */
@RunWith(RobolectricTestRunner::class)
class APIClientsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var server: MyTunerServerStandIn
    private lateinit var session: DaoSession

    @Before
    fun setUp() {
        server = MyTunerServerStandIn("metadata-key")
        // Set before any client call, since the clients take their base URL from this property.
        System.setProperty(API.BASE_URL_PROPERTY, server.baseUrl())
        session = DatabaseManager.initialize(context)
    }

    @After
    fun tearDown() {
        System.clearProperty(API.BASE_URL_PROPERTY)
        // The property is cleared first, so no later request can reach the closed server.
        server.close()
    }

    @Test
    fun metadataRequestIsSignedAndAnsweredForTheGivenTime() {
        // Radio 1 plays "First" from time 100 and "Second" from time 200.
        server.addTrack(1, 100, "Artist A", "First")
        server.addTrack(1, 200, "Artist B", "Second")
        MetadataAPI.init(context, "metadata-key")

        // At time 250 the latest track started at or before it is "Second"; at 150 it is "First".
        assertEquals("Second", MetadataAPI.getMetadataForRadio("codename", 1, 250, "device")!!.trackName)
        assertEquals("Artist A", MetadataAPI.getMetadataForRadio("codename", 1, 150, "device")!!.artistName)
        // At 50 no track has started yet, so the answer says no metadata is available rather than
        // being null.
        assertTrue(MetadataAPI.getMetadataForRadio("codename", 1, 50, "device")!!.noMetadataAvailable)

        // With a different key the signature no longer matches, the server refuses the request and
        // the client returns null.
        MetadataAPI.init(context, "wrong-key")
        assertNull(MetadataAPI.getMetadataForRadio("codename", 1, 250, "device"))
    }

    @Test
    fun statisticsAreSentAndThenDeleted() {
        session.gdaoAppPlaybackEventDao.insert(GDAOAppPlaybackEvent(null, 1L, "2026-12-14 10:00:00", "2026-12-14 10:00:02",
            "2026-12-14 10:30:00", true, 2L, null, false, null, null, null, "home"))
        session.gdaoAppPodcastEventDao.insert(GDAOAppPodcastEvent(null, 7L, 70L, 300L, "2026-12-14 11:00:00", null, true))
        AppUsageEvent.createSessionStartupEvent(session, "s1", Date(0))
        AppUsageEvent.createSessionEndEvent(session, "s1", Date(60_000))
        AppVolumeChange.reportEvent(session, Date(0), 0.5f, 0.25f)

        // Sends all pending playback, podcast, app usage and volume change rows in one request.
        assertTrue(API.sendStatistics(session, "codename", "1.0", "device", null))

        val body = server.receivedStatistics().single()
        assertEquals("device", body["device_token"].asString)
        assertEquals(1L, body["plays"].asJsonArray[0].asJsonObject["radio"].asLong)
        assertEquals(300L, body["podcasts"].asJsonArray[0].asJsonObject["time_played"].asLong)
        // Entry 1 is the end event, stored at 60,000 ms after the epoch and sent as that UTC date
        // string.
        assertEquals("1970-01-01 00:01:00", body["app_usage"].asJsonArray[1].asJsonObject["date"].asString)
        assertEquals(0.25, body["volume_changes"].asJsonArray[0].asJsonObject["end_volume"].asDouble, 0.001)
        // After a successful send, the usage, playback and podcast rows are deleted.
        assertEquals(0L, session.gdaoAppUsageEventDao.count())
        assertEquals(0L, session.gdaoAppPlaybackEventDao.count())
        assertEquals(0L, session.gdaoAppPodcastEventDao.count())
    }

    @Test(expected = SQLiteConstraintException::class)
    fun aSessionStartIsStoredOnce() {
        AppUsageEvent.createSessionStartupEvent(session, "s1", Date(0))
        // A second start event for the same session id breaks a unique constraint.
        AppUsageEvent.createSessionStartupEvent(session, "s1", Date(0))
    }

    @Test
    fun statisticsStayWhenTheServerCannotBeReached() {
        session.gdaoAppPodcastEventDao.insert(GDAOAppPodcastEvent(null, 7L, 70L, 300L, null, null, true))
        server.close()

        assertFalse(API.sendStatistics(session, "codename", "1.0", "device", null))
        // A failed send deletes nothing, so the rows can be sent again later.
        assertEquals(1L, session.gdaoAppPodcastEventDao.count())
    }

    @Test
    fun radioUpdateWritesTheChangesSinceTheServerTimestamp() {
        server.putRadio(1600000000, 6, "Radio Old", 1, 6, "RS")
        server.putRadio(1700000100, 5, "Radio Nova", 1, 0, "RS")
        server.deleteRadio(1700000200, 1)

        // Only the changes stamped after 1700000000 are applied, so radio 6, stamped 1600000000,
        // is never added.
        assertTrue(API.updateRadios(session, 1700000000, "codename", "1.0", "sr"))

        // Radio 1 is deleted, leaving the new radio 5 and the bundled radio 2 in country 1.
        assertEquals(listOf(5L, 2L), Radio.getTopForCountry(session, 1, -1).map { it.id })
        assertEquals("radio-nova", Radio.get(session, 5)!!.appLinkRegionalSlug)
        assertNull(Radio.get(session, 6))
        // Stream 1 is removed together with radio 1.
        assertNull(Stream.get(session, 1))
        // The stored timestamp advances to the newest change applied, the deletion at 1700000200.
        assertEquals(1700000200L, Setting.getLongSetting(session, Setting.SETTING_SERVER_TIMESTAMP, 0L))
        assertEquals("sr", Setting.getStringSetting(session, Setting.SETTING_CURRENT_LOCALE))
        assertNotNull(Setting.getStringSetting(session, Setting.SETTING_NETWORK_REQUESTS_LAST_RECEIVED))
    }

    @Test
    fun geolocationComesFromTheCallersAddress() {
        server.addIpRange("10.", 0.0, 0.0, "XX")
        server.addIpRange("127.", 44.8, 20.4, "RS", "EU")

        // The call returns a future; the test waits up to 30 s for it.
        val geolocation = API.getGeolocationCodes("codename").get(30, TimeUnit.SECONDS)

        assertEquals(44.8, geolocation.latitude, 0.001)
        assertArrayEquals(arrayOf("RS", "EU"), geolocation.codes)
    }

    @Test
    fun songOfTheStreamTitleIsLookedUp() {
        server.addSong(11, "Artist A", "First", "https://is.example/a/100x100bb.jpg", "https://p.example/11.m4a")
        server.addSong(12, "Artist B", "Second", "https://is.example/b/100x100bb.jpg", "https://p.example/12.m4a")

        // The stream title is split into artist and title at " - " to find the matching song.
        val song = AppleSongsAPI.getSongInfo("Artist B - Second", "1")!!

        assertEquals(12L, song.trackId)
        // The artwork URL is rewritten from the 100x100 size to 400x400.
        assertEquals("https://is.example/b/400x400bb.jpg", song.artworkUrl)
        // No matching song gives null.
        assertNull(AppleSongsAPI.getSongInfo("Nobody - Nothing", "1"))
    }
}
