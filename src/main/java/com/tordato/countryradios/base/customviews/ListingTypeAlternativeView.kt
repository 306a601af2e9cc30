package com.tordato.countryradios.base.customviews

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The bar under a header where the grid/list choice sits.
 */
class ListingTypeAlternativeView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
