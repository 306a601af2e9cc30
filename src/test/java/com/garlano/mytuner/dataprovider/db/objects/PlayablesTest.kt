/*
 * Checks two separate storage paths under Robolectric. The first is a podcast round trip through
 * the database session, with the media IDs and the episode stream derived from it. The second is
 * the device identifier future, which must give the same value when read a second time.
 */
package com.garlano.mytuner.dataprovider.db.objects

import com.garlano.mytuner.dataprovider.api.APIResponse
import com.garlano.mytuner.dataprovider.db.DatabaseManager
import com.garlano.mytuner.dataprovider.helpers.openudid.OpenUDIDFuture
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PlayablesTest {

    @Test
    fun podcastsAreStoredAndEpisodesPlayTheirMediaUrl() {
        val session = DatabaseManager.initialize(RuntimeEnvironment.getApplication())
        Podcast.insertOrReplace(session, Podcast(3, "Talk", "About", "Host", "https://img.example/100x100b.jpg"))
        val podcast = Podcast.get(session, 3)!!
        // Reading the podcast back gives the artwork URL with its 100x100 size segment replaced by
        // 400x400. The media ID joins the type name and the id.
        assertEquals("https://img.example/400x400b.jpg", podcast.imageURL)
        assertEquals("Podcast:3", podcast.mediaID)
        Podcast.delete(session, 3)
        assertNull(Podcast.get(session, 3))

        val episode = PodcastEpisode(APIResponse.APIPodcastEpisode(7, "Episode", 0, "https://media.example/7.mp3"), 3, podcast.artworkUrl)
        assertEquals("PodcastEpisode:7/Podcast:3", episode.mediaID)
        val stream = episode.urls.single()
        // The episode has one stream holding one URL. Once that URL is popped, nothing unresolved
        // remains, so didFail reports true.
        assertEquals("https://media.example/7.mp3", stream.popNextUnresolvedOrNull()!!.singleURL)
        assertTrue(stream.didFail())

        episode.setStartDateToNow()
        val started = episode.startDate
        // A second call must keep the first start date object rather than set a new one.
        episode.setStartDateToNow()
        assertSame(started, episode.startDate)
    }

    @Test
    fun openUdidIsMadeOnceAndKept() {
        val context = RuntimeEnvironment.getApplication()
        val first = OpenUDIDFuture(context).get(5, TimeUnit.SECONDS)
        assertNotNull(first)
        assertEquals(first, OpenUDIDFuture(context).get(5, TimeUnit.SECONDS))
    }
}
