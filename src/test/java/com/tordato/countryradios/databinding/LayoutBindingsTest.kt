/*
 * Inflates app and library layouts through their generated view binding classes, checking that
 * each binding finds its views and that each layout inflates under the app theme. Every inflation
 * uses one themed context and one FrameLayout parent. The parent supplies layout params but
 * receives only one attached child, and the last test measures the square grid item.
 */
package com.tordato.countryradios.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import com.garlano.ituner.ui.view.SquareRelativeLayout
import com.garlano.itunerlib.databinding.ActivityAlarmBinding
import com.garlano.itunerlib.databinding.CustomlistpreferenceSectionHeaderBinding
import com.garlano.itunerlib.databinding.ExpandablelistpreferenceEmptyGroupLayoutBinding
import com.garlano.itunerlib.databinding.ExpandablelistpreferenceGroupImageLayoutBinding
import com.garlano.itunerlib.databinding.ExpandablelistpreferenceGroupLayoutBinding
import com.garlano.itunerlib.databinding.ExpandablelistpreferenceLayoutBinding
import com.garlano.itunerlib.databinding.NativeAdBinding
import com.garlano.itunerlib.databinding.NativeAdIdsBinding
import com.garlano.itunerlib.databinding.WebviewpreferenceLayoutBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import radio.serbia.R

@RunWith(RobolectricTestRunner::class)
class LayoutBindingsTest {

    /**
     * Wrapping the application in AppTheme supplies the theme attributes the layouts resolve.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
    private val inflater = LayoutInflater.from(context)
    private val parent = FrameLayout(context)

    /**
     * Passing false means the parent only lends layout params and stays empty.
     */
    private fun inflate(layout: Int): View = inflater.inflate(layout, parent, false)

    @Test
    fun appBindingsFindTheirViews() {
        // Parent still holds exactly one child at the end, so this two-argument inflate must not
        // attach.
        val home = CrFragmentHomeTabItemBinding.inflate(inflater, parent)
        assertSame(home.rootView, home.rvList.parent)

        val mainHeader = inflate(R.layout.cr_main_header_with_logo_alternative)
        // The placeholder is an included layout, so its binding is bound to the view found under
        // search_bar inside the header.
        val placeholder = CrIncludeSearchBarPlaceholderAlternativeBinding.bind(mainHeader.findViewById<View>(R.id.search_bar)!!)
        assertSame(placeholder.root, placeholder.searchButtonsWrapper.parent)
        for (layout in listOf(R.layout.cr_search_header_with_logo_alternative, R.layout.cr_search_header_without_logo_alternative)) {
            val searchBar = inflate(layout).findViewById<View>(R.id.search_bar)!!
            // Both search headers include the bar under the same id, and bind must take that view
            // as its root.
            assertSame(searchBar, CrIncludeSearchBarAlternativeBinding.bind(searchBar).root)
        }

        val sleepTimer = PreferenceSleepTimerDialogBinding.bind(inflate(R.layout.preference_sleep_timer_dialog))
        assertSame(sleepTimer.root, sleepTimer.number.parent)
        // This is the only attaching call, so the parent ends with exactly one child.
        CrRegionsItemAlternativeBinding.inflate(inflater, parent, true)
        assertEquals(1, parent.childCount)
    }

    @Test
    fun libraryBindingsInflateTheirLayouts() {
        val alarm = ActivityAlarmBinding.inflate(inflater, parent, false)
        // One view relation is checked here; the remaining calls only need to inflate without
        // throwing.
        assertSame(alarm.ivIconWrapper, alarm.ivIcon.parent)
        CustomlistpreferenceSectionHeaderBinding.inflate(inflater, parent, false)
        ExpandablelistpreferenceEmptyGroupLayoutBinding.inflate(inflater, parent, false)
        ExpandablelistpreferenceGroupImageLayoutBinding.inflate(inflater, parent, false)
        ExpandablelistpreferenceGroupLayoutBinding.inflate(inflater, parent, false)
        ExpandablelistpreferenceLayoutBinding.inflate(inflater, parent, false)
        NativeAdBinding.inflate(inflater, parent, false)
        NativeAdIdsBinding.inflate(inflater, parent, false)
        WebviewpreferenceLayoutBinding.inflate(inflater, parent, false)
    }

    @Test
    fun gridItemIsSquare() {
        val item = inflate(R.layout.v_best_grid_item_alternative) as SquareRelativeLayout
        item.layoutParams = ViewGroup.MarginLayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT)
        // With the width fixed at 300 and the height unspecified, the default ratio gives a height
        // of 300. Setting the ratio to 0.5 gives 150.
        item.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        assertEquals(300, item.measuredHeight)
        item.setRatio(0.5f)
        item.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        assertEquals(150, item.measuredHeight)
    }
}
