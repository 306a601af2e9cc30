/*
 * Serves one podcast with two episodes and a home tab through MyTunerServerStandIn, and points the
 * API at it through a system property. It then follows the path from MainActivity's home list to
 * PodcastDetailFragment and checks the episode titles, the description and the activity title.
 * Last, it checks that tapping an episode leaves its media id in MainActivity's pendingMediaId,
 * because no player is bound.
 */
package com.tordato.countryradios.screens.podcasts

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.garlano.mytuner.dataprovider.api.API
import com.garlano.mytuner.standin.MyTunerServerStandIn
import com.squareup.picasso.PicassoProvider
import com.tordato.countryradios.screens.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import radio.serbia.R

@RunWith(RobolectricTestRunner::class)
class PodcastDetailTest {

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }

    private fun titles(list: RecyclerView): List<String> {
        // The 4000-pixel height lets every row be created. mapNotNull skips children without
        // tv_title, which is why the single podcast title below sits at child 1.
        list.measure(0, 0); list.layout(0, 0, 480, 4000)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tv_title)?.text?.toString() }
    }

    @Test
    fun aPodcastOfAHomeTabShowsItsDescriptionAndEpisodesFromTheServer() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        MyTunerServerStandIn("key").use { server ->
            server.putPodcast(77, "Morning Talk", "Talks every morning", "Host", "")
            server.addEpisode(77, 701, "First words", 1_700_000_000, "http://127.0.0.1:9/701.mp3")
            server.addEpisode(77, 702, "Second thoughts", 1_700_086_400, "http://127.0.0.1:9/702.mp3")
            server.addHomeTab("Popular", HomeTabsRepository.TYPE_POPULAR_REGIONALS, emptyList(), 77)
            // Set before the activity is built, so the app's requests go to the server's base URL.
            System.setProperty(API.BASE_URL_PROPERTY, server.baseUrl())
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val home = activity.findViewById<RecyclerView>(R.id.rv_list)
            // Waits until the home list holds exactly the one podcast served above.
            waitFor { titles(home) == listOf("Morning Talk") }
            // Child 1 is the podcast row; child 0 has no tv_title.
            home.getChildAt(1).performClick()
            ShadowLooper.idleMainLooper()

            val detail = activity.supportFragmentManager.fragments.filterIsInstance<PodcastDetailFragment>().single().requireView()
            val episodes = detail.findViewById<RecyclerView>(R.id.rv_list)
            // The episodes load after the fragment opens, so their count is polled.
            waitFor { titles(episodes).size == 2 }
            assertEquals(listOf("First words", "Second thoughts"), titles(episodes))
            assertEquals("Talks every morning", detail.findViewById<TextView>(R.id.tv_description).text.toString())
            assertEquals("Morning Talk", activity.title)

            // No player is bound here, so the tapped episode's media id waits for the connection.
            episodes.getChildAt(1).performClick()
            // pendingMediaId is private and is read by reflection. The expected id joins episode
            // 701 and podcast 77 as given to the server.
            val pending = MainActivity::class.java.getDeclaredField("pendingMediaId").apply { isAccessible = true }.get(activity)
            assertEquals("PodcastEpisode:701/Podcast:77", pending)
        }
        System.clearProperty(API.BASE_URL_PROPERTY)
    }
}
