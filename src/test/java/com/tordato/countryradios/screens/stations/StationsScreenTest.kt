/*
 * Covers MainActivity's home tabs, which come from the server's tab list. The first test binds a
 * created MediaService2, checks that the first tab's stations follow a native ad, switches to grid
 * and taps a station. It then feeds back a playing state with that station's media id and expects
 * the row to be highlighted. The second test checks that each tapped tab, whatever its type, shows
 * the station ids the server listed for it. waitFor runs the main looper until the adapter
 * reflects the asynchronous load, and both tests clear the API base URL property once their server
 * is closed.
 */
package com.tordato.countryradios.screens.stations

import android.content.ComponentName
import android.content.Intent
import android.media.MediaMetadata
import android.media.session.MediaController
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.media.MediaBrowserServiceCompat
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.garlano.mytuner.dataprovider.api.API
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.garlano.mytuner.standin.MyTunerServerStandIn
import com.squareup.picasso.PicassoProvider
import com.tordato.countryradios.base.adapters.ContentNativeAdsAdapter
import com.tordato.countryradios.base.adapters.utils.ItemNativeAdUnion
import com.tordato.countryradios.base.customviews.ListingTypeAlternativeView
import com.tordato.countryradios.screens.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import radio.serbia.R

@RunWith(RobolectricTestRunner::class)
class StationsScreenTest {

    /**
     * Polls in 20 ms steps, idling the main looper each time, and returns silently after 60
     * seconds.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }

    @Test
    fun serverTabsShowTheTopStationsAfterAnAdSwitchToGridAndATapPlaysAndHighlights() {
        val app = MyApplication.getInstance()
        val session = app.daoSession
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // The service is created and registered before MainActivity starts, so the activity's
        // player connection reaches it.
        val media = Robolectric.buildService(MediaService2::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaService2::class.java),
            media.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))
        MyTunerServerStandIn("key").use { server ->
            server.addHomeTab("Popular", HomeTabsRepository.TYPE_POPULAR_REGIONALS, listOf(2L, 1L))
            server.addHomeTab("Recents", HomeTabsRepository.TYPE_RECENTS, emptyList())
            System.setProperty(API.BASE_URL_PROPERTY, server.baseUrl())
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val tabs = activity.findViewById<LinearLayout>(R.id.home_tabs)
            val list = activity.findViewById<RecyclerView>(R.id.rv_list)
            // Three items: one native ad plus the two Popular stations.
            waitFor { list.adapter?.itemCount == 3 }
            assertEquals(listOf("Popular", "Recents"), (0 until tabs.childCount).map { (tabs.getChildAt(it) as Button).text.toString() })

            @Suppress("UNCHECKED_CAST")
            val adapter = list.adapter as ContentNativeAdsAdapter<UserSelectable>
            val stations = listOf(Radio.get(session, 2)!!, Radio.get(session, 1)!!)
            // The ad holds adapter position 0, so after layout the station rows are children 1 and
            // 2.
            assertTrue(adapter.itemsUnion[0] is ItemNativeAdUnion.NativeAd)
            list.measure(0, 0); list.layout(0, 0, 480, 4000)
            assertNotNull(list.getChildAt(0).findViewById<TextView>(R.id.appinstall_headline))
            assertEquals(stations.map { it.title }, (1..2).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_title).text.toString() })

            // The ordering bar's first child switches to the grid listing. The choice is stored as
            // a boolean preference, and the adapter's view type for station rows changes.
            activity.findViewById<ListingTypeAlternativeView>(R.id.ordering_bar).getChildAt(0).performClick()
            assertTrue(PreferencesHelpers.getBooleanSetting(app, R.string.pref_key_best_list_is_grid, false))
            assertEquals(1, adapter.getItemViewType(1)) // SearchAdapter.VIEW_TYPE_GRID

            // Laying out again rebinds the children as grid cells before the tap on child 1, the
            // first station.
            list.measure(0, 0); list.layout(0, 0, 480, 4000)
            list.getChildAt(1).performClick()
            // Robolectric's session controllers drop transport calls, so the test stops at the
            // connection to MediaService2 that took the station's media id.
            fun field(name: String) = MainActivity::class.java.getDeclaredField(name).apply { isAccessible = true }.get(activity)
            val player = field("player") as MyMediaBrowserConnection
            // The controller exists only once the connection to the registered service has
            // completed.
            waitFor { player.mediaController != null }
            assertNotNull(player.mediaController)
            // No media id may still be pending once the controller exists.
            assertNull(field("pendingMediaId"))

            // The player's session says the station plays: its row is highlighted. (Robolectric's
            // framework controller does not carry the session's metadata, so the test hands it on.)
            val session = MediaService2::class.java.getDeclaredField("session").apply { isAccessible = true }.get(media) as MediaSessionCompat
            // The session is put into the playing state at position 0 and speed 1.
            session.setPlaybackState(PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_PLAYING, 0, 1f).build())
            // The metadata carries only the media id of station 2, the first one listed.
            shadowOf(player.mediaController!!.mediaController as MediaController)
                .executeOnMetadataChanged(MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_MEDIA_ID, stations[0].mediaID).build())
            ShadowLooper.idleMainLooper()
            list.measure(0, 0); list.layout(0, 0, 480, 4000)
            // Child 0 is the ad and child 2 is station 1, so only child 1, station 2, is selected.
            assertEquals(listOf(false, true, false), (0..2).map { list.getChildAt(it).isSelected })
        }
        // Cleared after the server closes, so its URL does not carry over to code that runs later
        // in this process.
        System.clearProperty(API.BASE_URL_PROPERTY)
    }

    @Test
    fun aTappedTopTabOrRadioListTabShowsItsOwnStations() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        MyTunerServerStandIn("key").use { server ->
            server.addHomeTab("List A", "RADIO_LIST_A", listOf(4L))
            server.addHomeTab("Top", HomeTabsRepository.TYPE_POPULAR_REGIONALS, listOf(2L, 1L))
            server.addHomeTab("List B", "RADIO_LIST_B", listOf(1L))
            System.setProperty(API.BASE_URL_PROPERTY, server.baseUrl())
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val tabs = activity.findViewById<LinearLayout>(R.id.home_tabs)
            // shown lists the station ids in the current adapter with ads filtered out. It is null
            // while no adapter is set, so waitFor keeps polling.
            @Suppress("UNCHECKED_CAST")
            val shown = { (activity.findViewById<RecyclerView>(R.id.rv_list).adapter as ContentNativeAdsAdapter<UserSelectable>?)
                ?.itemsUnion?.filterIsInstance<ItemNativeAdUnion.Item<UserSelectable>>()?.map { it.value.objectId } }
            // The first tab is shown on start, so its single station 4 appears without a tap.
            waitFor { shown() == listOf(4L) }
            // Child indexes follow the server's tab order: 1 is Top and 2 is List B.
            tabs.getChildAt(1).performClick()
            waitFor { shown() == listOf(2L, 1L) }
            // Asserted again because waitFor returns silently on timeout.
            assertEquals(listOf(2L, 1L), shown())
            tabs.getChildAt(2).performClick()
            waitFor { shown() == listOf(1L) }
            assertEquals(listOf(1L), shown())
        }
        System.clearProperty(API.BASE_URL_PROPERTY)
    }
}
