/*
 * Answers layout questions from the context's resources: a tablet flag, landscape orientation, and
 * dp-to-px conversions scaled by the screen's density bucket over the 160 dpi baseline.
 */
package com.garlano.coreprovider.utils

import android.content.Context
import android.content.res.Configuration
import android.util.DisplayMetrics
import com.garlano.coreprovider.ads.R
import kotlin.math.roundToInt

object Utils {
    @JvmStatic
    fun isTablet(context: Context): Boolean {
        return context.resources.getBoolean(R.bool.is_tablet)
    }

    @JvmStatic
    fun isLandscape(context: Context): Boolean {
        return context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int {
        // Scales by densityDpi, the logical density bucket, so pxToDp is its inverse up to
        // rounding.
        return (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT * dp).roundToInt()
    }

    @JvmStatic
    fun pxToDp(context: Context, px: Int): Int {
        // Divides by the same scale that dpToPx multiplies by. At densityDpi 480 the scale is 3,
        // so 30 px gives 10 dp, and dpToPx turns 10 back into 30.
        return (px / (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)).roundToInt()
    }
}
