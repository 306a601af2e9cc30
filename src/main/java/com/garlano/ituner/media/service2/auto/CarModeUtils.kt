/*
 * Checks whether the device's UI mode is car, reading the current mode type from the system
 * UiModeManager.
 */
package com.garlano.ituner.media.service2.auto

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration

object CarModeUtils {
    /**
     * True while the device runs in car mode (Android Auto).
     */
    @JvmStatic
    fun isCarUiMode(context: Context): Boolean {
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        // Only the car mode type counts; desk, television or normal modes all give false.
        return uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_CAR
    }
}
