/*
 * Opens the regions screen from MainActivity's menu and compares its rows with the states that
 * have radios in the database. It then opens the first region and checks its station titles
 * against Radio.getAllForState with a limit of 200. Tapping a station with no player bound leaves
 * its mediaID in MainActivity's pendingMediaId.
 */
package com.tordato.countryradios.screens.regions

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.MyApplication
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.State
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.screens.regions.detail.RegionDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowLooper
import radio.serbia.R

@RunWith(RobolectricTestRunner::class)
class RegionsScreensTest {

    /**
     * Polls every 20 ms for at most 60 seconds while draining the main looper. A timeout returns
     * without failing, leaving the assertions to report it.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }

    private fun laidOut(list: RecyclerView): RecyclerView {
        // Measuring and laying out makes the RecyclerView create its rows; the 4000-pixel height
        // gives room for every station row of the region being compared.
        list.measure(0, 0); list.layout(0, 0, 480, 4000)
        return list
    }

    @Test
    fun regionsListedAndARegionOpensItsStations() {
        val session = MyApplication.getInstance().daoSession
        val states = State.getAllWithRadios(session)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.onOptionsItemSelected(RoboMenuItem(R.id.menu_regions))
        ShadowLooper.idleMainLooper()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<RegionsListFragment>().single()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.rv_list)
        // states.isNotEmpty() keeps an empty database from satisfying the wait with zero rows.
        waitFor { list.adapter!!.itemCount == states.size && states.isNotEmpty() }
        val row = laidOut(list).getChildAt(0)
        // The same query, limited to 200, gives both the expected count text and the expected
        // detail titles.
        val stations = Radio.getAllForState(session, states[0].id, 200)
        assertEquals(states[0].name, row.findViewById<TextView>(R.id.region_title).text.toString())
        assertEquals("${stations.size} stations", row.findViewById<TextView>(R.id.region_stations_count).text.toString())

        row.performClick()
        ShadowLooper.idleMainLooper()
        val detail = activity.supportFragmentManager.fragments.filterIsInstance<RegionDetailFragment>().single()
        val stationList = laidOut(detail.requireView().findViewById(R.id.rv_list))
        assertEquals(stations.map { it.title },
            (0 until stationList.childCount).map { stationList.getChildAt(it).findViewById<TextView>(R.id.tv_title).text.toString() })

        // No player is bound here, so the tapped station's media id waits for the connection.
        stationList.getChildAt(0).performClick()
        // pendingMediaId is private, so it is read by reflection.
        assertEquals(stations[0].mediaID, MainActivity::class.java.getDeclaredField("pendingMediaId").apply { isAccessible = true }.get(activity))
    }
}
