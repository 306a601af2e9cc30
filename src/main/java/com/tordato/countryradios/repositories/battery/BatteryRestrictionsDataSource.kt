/*
 * Asks PowerManager whether the app is exempt from battery optimisation, and opens the system list
 * where exemptions are set.
 */
package com.tordato.countryradios.repositories.battery

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.PowerManager
import android.provider.Settings

/**
 * Whether the system's battery optimisation applies to the app (then the alarm may not ring), and
 * the settings screen where the user lifts it.
 */
class BatteryRestrictionsDataSource {

    fun isBatteryRestricted(context: Context): Boolean {
        // isIgnoringBatteryOptimizations exists from API 23 (M); earlier versions report no
        // restriction.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return !powerManager.isIgnoringBatteryOptimizations(context.packageName)
    }

    fun showBatterySettings(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        // No new-task flag is set, so the context should be an Activity.
        context.startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
    }
}
