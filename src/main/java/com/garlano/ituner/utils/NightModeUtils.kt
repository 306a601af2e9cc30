/*
 * Maps the stored night-mode preference onto AppCompat's default night mode, which applies to the
 * whole process.
 */
package com.garlano.ituner.utils

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import com.garlano.itunerlib.R

object NightModeUtils {
    /**
     * Applies the night-mode setting: on or off as the user chose it, the system's choice until
     * then.
     */
    @JvmStatic
    fun applyNightMode(context: Context) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val key = context.getString(R.string.pref_key_night_mode)
        AppCompatDelegate.setDefaultNightMode(
            when {
                // Checking contains first tells an unset key apart from one set to false.
                // getBoolean alone would return false for both and force day mode.
                !preferences.contains(key) -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                preferences.getBoolean(key, false) -> AppCompatDelegate.MODE_NIGHT_YES
                else -> AppCompatDelegate.MODE_NIGHT_NO
            }
        )
    }
}
