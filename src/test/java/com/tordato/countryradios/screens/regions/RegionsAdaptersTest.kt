/*
 * Checks the two region adapters on their own, without an activity. RegionsListAdapter binds each
 * RegionData's name and station count and reports taps to its listener. RegionSpinnerAdapter shows
 * the names in both its views and uses each region's id as its item id. Views are inflated through
 * a ContextThemeWrapper with AppTheme, as they would be inside the app.
 */
package com.tordato.countryradios.screens.regions

import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.repositories.model.RegionData
import com.tordato.countryradios.screens.stations.RegionSpinnerAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import radio.serbia.R

@RunWith(RobolectricTestRunner::class)
class RegionsAdaptersTest {

    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
    /**
     * RegionData is read here as id, name and station count: 12 is the spinner's item id for
     * position 1, and 0 gives "0 stations".
     */
    private val regions = listOf(RegionData(11, "Vojvodina", 42), RegionData(12, "Šumadija", 0))

    @Test
    fun regionsListShowsEachRegionAndReportsTheTappedOne() {
        val clicked = mutableListOf<RegionData>()
        val adapter = RegionsListAdapter().apply {
            // this@RegionsAdaptersTest is needed because, inside apply, the adapter's own regions
            // property shadows the test's.
            this.regions = this@RegionsAdaptersTest.regions
            itemClickListener = object : RegionsListAdapter.ItemClickedListener {
                override fun onItemClicked(regionData: RegionData) { clicked += regionData }
            }
        }
        val list = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context); this.adapter = adapter }
        // Measuring and laying out makes the RecyclerView create and bind its view holders, so
        // position 1 can be fetched.
        list.measure(0, 0)
        list.layout(0, 0, 480, 800)

        val second = list.findViewHolderForAdapterPosition(1) as RegionsListAdapter.RegionsListViewHolder
        assertEquals("Šumadija", second.binding.regionTitle.text.toString())
        assertEquals("0 stations", second.binding.regionStationsCount.text.toString())
        second.itemView.performClick()
        assertEquals(listOf(regions[1]), clicked)
    }

    @Test
    fun spinnerShowsRegionNamesAndIds() {
        val adapter = RegionSpinnerAdapter(context).apply { addAll(regions) }
        val parent = FrameLayout(context)
        assertEquals("Vojvodina", adapter.getView(0, null, parent).findViewById<TextView>(R.id.tv_text).text.toString())
        assertEquals("Šumadija", adapter.getDropDownView(1, null, parent).findViewById<TextView>(R.id.tv_text).text.toString())
        // getItemId returns the region id rather than the position: 12 for position 1.
        assertEquals(12L, adapter.getItemId(1))
    }
}
