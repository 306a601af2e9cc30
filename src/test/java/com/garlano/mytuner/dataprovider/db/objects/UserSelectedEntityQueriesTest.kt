/*
 * Exercises the favorite and recent lists kept as user-selected entity rows, starting each test
 * from a freshly initialized session. Changes go through the AndSync calls, and reads go through
 * isFavorite, isRecent, getAllRecent, getFirstRecent and getAllFavorites. The tests also pin the
 * lifetime of a podcast row: creating a selection stores the podcast, and the row stays only while
 * some favorite or recent entry still refers to it.
 */
package com.garlano.mytuner.dataprovider.db.objects

import android.content.Context
import com.garlano.mytuner.dataprovider.db.DatabaseManager
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.greendao.GDAOUserSelectedEntity
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntityQueries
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
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UserSelectedEntityQueriesTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var session: DaoSession

    @Before
    fun setUp() {
        session = DatabaseManager.initialize(context)
    }

    /**
     * Builds an unsaved podcast; the create calls below are expected to store it along with the
     * selection.
     */
    private fun podcast(id: Long) = Podcast(id, "Podcast $id", null, "Host", "https://img.example/100x100b.jpg")

    @Test
    fun toggleFavoriteAndBroadcastTheChange() {
        // Radio ids 1, 2 and 4 are expected to be present in the database as initialize leaves it.
        val radio = Radio.get(session, 1)!!

        // The return value is the new state: true after the first toggle adds the favorite, false
        // after the second removes it.
        assertTrue(UserSelectedEntityQueries.toggleAsFavoriteAndSync(context, session, radio))
        assertTrue(UserSelectedEntityQueries.isFavorite(session, radio))
        assertEquals("com.garlano.mytuner.events.USER_SELECTED_UPDATE",
            shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last().action)

        assertFalse(UserSelectedEntityQueries.toggleAsFavoriteAndSync(context, session, radio))
        assertFalse(UserSelectedEntityQueries.isFavorite(session, radio))
    }

    @Test
    fun favoriteAndRecentOfOneItemAreKeptApart() {
        val episodeShow = podcast(5)
        UserSelectedEntityQueries.createFavoriteAndSync(context, session, episodeShow)
        UserSelectedEntityQueries.createRecentAndSync(context, session, episodeShow)
        assertTrue(UserSelectedEntityQueries.isFavorite(session, episodeShow))
        assertTrue(UserSelectedEntityQueries.isRecent(session, episodeShow))

        UserSelectedEntityQueries.deleteRecentAndSync(context, session, episodeShow)
        assertTrue(UserSelectedEntityQueries.isFavorite(session, episodeShow))
        assertFalse(UserSelectedEntityQueries.isRecent(session, episodeShow))
        // The podcast row survives dropping the recent entry because the favorite still refers to
        // it. It is removed once the favorite goes too.
        assertNotNull(Podcast.get(session, 5))

        UserSelectedEntityQueries.deleteFavoriteAndSync(context, session, episodeShow)
        assertNull(Podcast.get(session, 5))
    }

    @Test
    fun recentsKeepTheLastNine() {
        for (id in 1L..9L) {
            Podcast.insertOrReplace(session, podcast(id))
            // Seeds podcasts 1 to 9 and their selection rows straight into the tables, with no
            // sync call or broadcast.
            session.insertOrReplace(GDAOUserSelectedEntity(id, 1, 1, 1000 + id, 0))
        }
        // The radio recent is added first to show that the cap is counted per media type, so it
        // must not push out a podcast.
        UserSelectedEntityQueries.createRecentAndSync(context, session, Radio.get(session, 1)!!)
        UserSelectedEntityQueries.createRecentAndSync(context, session, podcast(10))

        val podcasts = UserSelectedEntityQueries.getAllRecent(session, listOf(UserSelectedEntity.MediaType.PODCAST))
        // Adding podcast 10 makes ten podcast recents. The oldest, id 1, is dropped along with its
        // podcast row, which leaves ids 10 down to 2, newest first.
        assertEquals((10L downTo 2L).toList(), podcasts.map { it.selectable.objectId })
        assertNull(Podcast.get(session, 1))
        assertEquals(10L, UserSelectedEntityQueries.getFirstRecent(session, listOf(UserSelectedEntity.MediaType.PODCAST))!!.selectable.objectId)
        assertEquals(1, UserSelectedEntityQueries.getAllRecent(session, listOf(UserSelectedEntity.MediaType.RADIO)).size)
    }

    @Test
    fun reorderReplacesFavoritesInOneGo() {
        val r1 = Radio.get(session, 1)!!
        val r2 = Radio.get(session, 2)!!
        val r4 = Radio.get(session, 4)!!
        listOf(r1, r2, r4).forEach { UserSelectedEntityQueries.createFavoriteAndSync(context, session, it) }
        // Favorites list newest first, so creating 1, 2 and 4 in turn reads back as 4, 2, 1.
        assertEquals(listOf(4L, 2L, 1L), UserSelectedEntityQueries.getAllFavorites(session).map { it.selectable.objectId })

        val favorites = UserSelectedEntityQueries.getAllFavorites(session)
        // The copies give radio 1 order 3, radio 2 order 2 and radio 4 order 1. The result reads
        // back as 1, 2, 4, so a higher order value sorts earlier.
        UserSelectedEntityQueries.changeFavoritesAndSync(context, session, listOf(1L, 2L, 4L), listOf(
            favorites[2].copy(order = 3), favorites[0].copy(order = 1), favorites[1].copy(order = 2)))

        val reordered = UserSelectedEntityQueries.getAllFavorites(session)
        assertEquals(listOf(1L, 2L, 4L), reordered.map { it.selectable.objectId })
        // The stored order must already agree with the preference-then-timestamp comparator.
        assertEquals(reordered, reordered.sortedWith(UserSelectedEntity.createSortByPreferenceAndTimestamp()))
    }
}
