/*
 * Seeds one favorite and one recent station in the database and opens the favorites screen from
 * MainActivity's menu. It checks that each list shows its station, then that tapping the favorite
 * icon on the recent row adds that station to the favorites list and to the database. The lists
 * fill asynchronously, so waitFor polls while draining the main looper.
 */
package com.tordato.countryradios.screens.favoritesrecents

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.MyApplication
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntityQueries
import com.squareup.picasso.PicassoProvider
import com.tordato.countryradios.screens.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowLooper
import radio.serbia.R

@RunWith(RobolectricTestRunner::class)
class FavoritesRecentsTest {

    /**
     * Polls the condition every 20 ms for at most 60 seconds. On timeout it returns without
     * failing, so the assertions that follow are what report it.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }

    /**
     * A RecyclerView creates no child rows until it is measured and laid out; the 480 by 800 box
     * gives the rows room to be created.
     */
    private fun titles(list: RecyclerView): List<String> {
        list.measure(0, 0); list.layout(0, 0, 480, 800)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_title).text.toString() }
    }

    @Test
    fun favoritesAndRecentsShownAndARecentMadeFavorite() {
        // Android starts the manifest's PicassoProvider before the app; the home lists load images with it.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val app = MyApplication.getInstance()
        val session = app.daoSession
        val favorite = Radio.get(session, 1)!!
        val recent = Radio.get(session, 2)!!
        UserSelectedEntityQueries.createFavoriteAndSync(app, session, favorite)
        UserSelectedEntityQueries.createRecentAndSync(app, session, recent)

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.onOptionsItemSelected(RoboMenuItem(R.id.menu_favorites))
        ShadowLooper.idleMainLooper()
        // single() fails unless the menu item added exactly one FavoritesRecentsFragment.
        val view = activity.supportFragmentManager.fragments.filterIsInstance<FavoritesRecentsFragment>().single().requireView()
        val favorites = view.findViewById<RecyclerView>(R.id.rv_favorites)
        val recents = view.findViewById<RecyclerView>(R.id.rv_recents)
        waitFor { favorites.adapter!!.itemCount == 1 && recents.adapter!!.itemCount == 1 }
        assertEquals(listOf(favorite.title), titles(favorites))
        assertEquals(listOf(recent.title), titles(recents))

        recents.getChildAt(0).findViewById<View>(R.id.ib_icon_fav).performClick()
        waitFor { favorites.adapter!!.itemCount == 2 }
        // Compared as sets, since the order of the two favorites is not asserted.
        assertEquals(setOf(favorite.title, recent.title), titles(favorites).toSet())
        assertTrue(UserSelectedEntityQueries.isFavorite(session, recent))
    }
}
