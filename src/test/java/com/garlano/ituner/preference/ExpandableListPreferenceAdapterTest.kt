/*
 * Builds an ExpandableListPreferenceAdapter from parallel arrays of titles, values, group labels
 * and icon URLs plus a selected value, and checks how the entries are grouped and drawn. Groups
 * follow the order in which each label first appears, and the child whose value equals the
 * selected one is shown checked. Views are inflated into a plain FrameLayout under the app theme,
 * and each one is read back by its ids.
 */
package com.garlano.ituner.preference

import android.widget.CheckedTextView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import com.garlano.itunerlib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import com.squareup.picasso.PicassoProvider
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ExpandableListPreferenceAdapterTest {

    @Test
    fun entriesAreGroupedInOrderOfFirstLabelAndTheSelectedOneIsChecked() {
        // Android starts the manifest's PicassoProvider before the app; Robolectric leaves it to the test.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // Layouts the adapter inflates resolve attributes from the app theme, so the application
        // context is wrapped with it.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), radio.serbia.R.style.AppTheme)
        // The four arrays are matched by index: "Radio C" has value "3", label "Favorites" and the
        // only icon URL, and "3" is also the selected value.
        val adapter = ExpandableListPreferenceAdapter(
            context,
            arrayOf("Last played", "Radio A", "Radio B", "Radio C"),
            arrayOf("-1", "1", "2", "3"),
            arrayOf("", "Favorites", "Recents", "Favorites"),
            arrayOf("", "", "", "http://127.0.0.1:9/c.png"),
            "3",
            R.drawable.mytuner_vec_placeholder_stations,
        )
        val parent = FrameLayout(context)

        // Three groups: the unlabelled "Last played", then "Favorites" (first seen at Radio A),
        // then "Recents" (Radio B).
        assertEquals(3, adapter.groupCount)
        // Favorites collects Radio A and Radio C even though Radio B sits between them in the
        // input.
        assertEquals(2, adapter.getChildrenCount(1))
        // The group with an empty label is drawn without a header text view.
        assertNull(adapter.getGroupView(0, true, null, parent).findViewById<TextView>(R.id.lblListHeader))
        assertEquals("Favorites", adapter.getGroupView(1, true, null, parent).findViewById<TextView>(R.id.lblListHeader).text.toString())

        val radioA = adapter.getChildView(1, 0, false, null, parent)
        // The second child of the Favorites group is Radio C, passed as the last child.
        val radioC = adapter.getChildView(1, 1, true, null, parent)
        assertEquals("Radio C", radioC.findViewById<CheckedTextView>(android.R.id.text1).text.toString())
        // Only the child whose value matches the selected "3" is checked.
        assertTrue(radioC.findViewById<CheckedTextView>(android.R.id.text1).isChecked)
        assertFalse(radioA.findViewById<CheckedTextView>(android.R.id.text1).isChecked)
        // Radio C is the only entry given an icon URL, and its icon view must already hold a
        // drawable as soon as the view is built.
        assertNotNull(radioC.findViewById<ImageView>(R.id.iv_icon).drawable)
    }
}
