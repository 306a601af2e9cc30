/*
 * Seeds three favorites, opens the reorder screen through MainActivity's options menu, moves one
 * row, clears another row's favorite, saves, and checks the stored order. The list fills
 * asynchronously, and the fragment closes only after saving. waitFor bridges both by running the
 * main looper until a condition holds. The expected titles are read from the repository before any
 * change.
 */
package com.tordato.countryradios.screens.reorderfavorites

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.MyApplication
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntityQueries
import com.tordato.countryradios.screens.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowLooper
import radio.serbia.R

@RunWith(RobolectricTestRunner::class)
class ReorderFavoritesTest {

    /**
     * Polls every 20 ms and runs queued main-looper tasks between checks. After 60 seconds it
     * returns silently, so the next assertion reports the failure.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }

    @Test
    fun reorderFromMainActivityIsSavedInTheNewOrder() {
        val app = MyApplication.getInstance()
        val session = app.daoSession
        // Favorites for stations 1 to 3 exist before the activity starts, so the reorder screen
        // loads them. Radio.get must find each id, or the !! throws.
        for (id in 1L..3L) UserSelectedEntityQueries.createFavoriteAndSync(app, session, Radio.get(session, id)!!)
        // These titles, in stored order and captured before any change, are the reference for both
        // assertions.
        val shown = UserContentRepository().getFavorites().map { it.selectable.title }

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A RoboMenuItem carrying the reorder id drives the same handler a menu tap would. Idling
        // then lets the fragment transaction commit.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.menu_reorder_favorites))
        ShadowLooper.idleMainLooper()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<ReorderFavoritesFragment>().single()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.rv_list)
        // The adapter is filled asynchronously, so its count is awaited first. The 480x800 layout
        // is needed before getChildAt returns rows.
        waitFor { list.adapter!!.itemCount == 3 }
        list.measure(0, 0); list.layout(0, 0, 480, 800)
        assertEquals(shown[0], list.getChildAt(0).findViewById<TextView>(R.id.tv_title).text.toString())

        fragment.move(0, 2)
        list.getChildAt(1).findViewById<android.view.View>(R.id.ib_icon_fav).performClick()
        fragment.requireView().findViewById<android.view.View>(R.id.btn_save).performClick()
        // Saving is asynchronous, so the repository is read only once the fragment is removing or
        // detached.
        waitFor { fragment.isRemoving || !fragment.isAdded }

        // Worked through with favorites A, B, C: the asserted result C, A means B's favorite was
        // cleared and C now comes before A.
        assertEquals(listOf(shown[2], shown[0]), UserContentRepository().getFavorites().map { it.selectable.title })
    }
}
