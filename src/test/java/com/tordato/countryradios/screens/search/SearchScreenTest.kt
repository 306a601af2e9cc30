/*
 * Drives the search screen opened from MainActivity's header. Typed queries filter stations,
 * regions and podcasts, a favorite toggle writes through to the repository, and tapping a region
 * or podcast row navigates to its detail fragment. Each setText is followed by a call to rows,
 * whose looper idle lets the filtered results reach the list before they are read. rows keeps only
 * children that carry the requested title view.
 */
package com.tordato.countryradios.screens.search

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.MyApplication
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.State
import com.squareup.picasso.PicassoProvider
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader
import com.tordato.countryradios.base.customviews.SearchDynamicHeaderView
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.screens.podcasts.PodcastDetailFragment
import com.tordato.countryradios.screens.podcasts.PodcastDetailFragmentArgs
import com.tordato.countryradios.screens.regions.detail.RegionDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import radio.serbia.R

@RunWith(RobolectricTestRunner::class)
class SearchScreenTest {

    /**
     * Idling first lets the text-change work posted to the main looper reach the adapter. The
     * 4000-pixel height lets every result be laid out as a child, since RecyclerView only creates
     * views for the area it lays out.
     */
    private fun rows(list: RecyclerView, titleId: Int = R.id.tv_title): List<View> {
        ShadowLooper.idleMainLooper()
        list.measure(0, 0); list.layout(0, 0, 480, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<TextView>(titleId) != null }
    }

    private fun title(row: View) = row.findViewById<TextView>(R.id.tv_title).text.toString()

    @Test
    fun searchFindsStationsRegionsAndPodcastsAFavoriteIsToggledAndARegionOrAPodcastOpensItsDetail() {
        // Registering Picasso's provider gives its singleton a context, so image loads in list
        // rows can run under Robolectric.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val session = MyApplication.getInstance().daoSession
        val station = Radio.get(session, 1)!!
        // Podcast 77 is stored so the last query has a match. Its title contains both query words,
        // though not next to each other.
        Podcast.insertOrReplace(session, Podcast(77, "Morning Talk Show", null, "Host", ""))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Clicking the dynamic header opens SearchFragment. Idling commits the transaction before
        // the fragment is looked up.
        activity.findViewById<MainActivityDynamicHeader>(R.id.main_header).performClick()
        ShadowLooper.idleMainLooper()
        val search = activity.supportFragmentManager.fragments.filterIsInstance<SearchFragment>().single().requireView()
        val header = search.findViewById<SearchDynamicHeaderView>(R.id.search_header)
        val list = search.findViewById<RecyclerView>(R.id.rv_list)

        // a hidden station ("Radio Hidden") is left out
        header.getEditText().setText("radio")
        // The expected list fixes both which stations match and their order.
        assertEquals(listOf("Radio Beograd", "Radio Novi Sad", "Radio Szeged"), rows(list).map(::title))
        header.getEditText().setText(station.title)
        val found = rows(list)
        assertTrue(found.map(::title).contains(station.title))
        // The favorite icon is taken from the row whose title matches exactly, since a title query
        // can return several stations.
        found.first { title(it) == station.title }.findViewById<View>(R.id.ib_icon_fav).performClick()
        assertTrue(UserContentRepository().isFavorite(station))

        // The first region with stations is searched by its full name. Its rows live in a separate
        // RecyclerView and use region_title, so rows is given that id.
        val region = State.getAllWithRadios(session)[0]
        header.getEditText().setText(region.name)
        val regions = search.findViewById<RecyclerView>(R.id.rv_regions)
        val regionRow = rows(regions, R.id.region_title).single { it.findViewById<TextView>(R.id.region_title).text == region.name }
        regionRow.performClick()
        ShadowLooper.idleMainLooper()
        val regionDetail = activity.supportFragmentManager.fragments.filterIsInstance<RegionDetailFragment>().single()
        // The chosen region's id reaches the detail fragment as the argRegionId argument.
        assertEquals(region.id, regionDetail.requireArguments().getLong("argRegionId"))

        header.getEditText().setText("morning show")
        // single fails on zero or several rows, so no station title may match this query.
        val podcastRow = rows(list).single()
        assertEquals("Morning Talk Show", title(podcastRow))
        podcastRow.performClick()
        ShadowLooper.idleMainLooper()
        val detail = activity.supportFragmentManager.fragments.filterIsInstance<PodcastDetailFragment>().single()
        // The podcast detail receives the whole podcast through its generated args class; here it
        // is checked by id.
        assertEquals(77L, PodcastDetailFragmentArgs.fromBundle(detail.requireArguments()).argPodcast.id)
    }
}
