/*
 * A one-button bar that holds the grid or list choice, labels the button with the layout not in
 * use and reports each toggle.
 */
package com.tordato.countryradios.base.customviews

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.FrameLayout
import radio.serbia.R

/**
 * The bar under a header where the grid/list choice sits: its button shows the other layout and
 * switches to it.
 */
class ListingTypeAlternativeView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val switchButton = Button(context).also { addView(it) }

    /** Called with the new choice when the user switches. */
    var onListingTypeChanged: ((isGrid: Boolean) -> Unit)? = null

    var isGrid: Boolean = false
        set(value) {
            field = value
            switchButton.setText(if (value) R.string.screens_list else R.string.screens_grid)
        }

    init {
        // Goes through the setter, which the property initializer skips, so the button gets its
        // first label.
        isGrid = false
        switchButton.setOnClickListener {
            // Only a click reports the change; setting isGrid from code changes the label without
            // a callback.
            isGrid = !isGrid
            onListingTypeChanged?.invoke(isGrid)
        }
    }
}
