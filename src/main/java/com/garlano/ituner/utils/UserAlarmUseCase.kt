/*
 * Collects the alarm helpers used by screens and receivers: checking and requesting the
 * exact-alarm access that Android 12 introduced, and rebuilding the whole weekly schedule from
 * saved preferences. scheduleAlarm reads the stored time, days and on/off switch, then hands them
 * to AlarmScheduler.scheduleAlarmForWeek, which sets or cancels every slot.
 */
package com.garlano.ituner.utils

import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.preference.PreferenceManager
import com.garlano.ituner.preference.TimePreference
import com.garlano.itunerlib.R

object UserAlarmUseCase {
    const val DEFAULT_TIME = "00:00"

    /**
     * Before Android 12, exact alarms need no special access, so the result there is always true.
     */
    fun canSetExactAlarmsOrTimers(context: Context): Boolean {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            alarmManager.canScheduleExactAlarms()
        } else {
            true
        }
    }


    /**
     * Opens the system screen where the user grants exact-alarm access; with a package name, it
     * points at that app through a package: Uri. Below Android 12 it does nothing.
     */
    fun requestExactAlarmPermission(activity: Activity, packageName: String? = null) {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            activity.startActivity(
                Intent(
                    Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                    if(packageName != null) Uri.parse("package:$packageName") else null
                )
            )
        }
    }

    fun scheduleAlarm(context: Context) {
        val sharedPreferences = context.getSharedPreferences(
            context.packageName + "_preferences",
            Context.MODE_PRIVATE
        )

        val time = sharedPreferences.getString(
            context.getString(R.string.pref_key_alarm_time),
            null
        )
        val days = sharedPreferences.getStringSet(context.getString(R.string.pref_key_alarm_days), null)
        val enabled = sharedPreferences.getBoolean(
            context.getString(R.string.pref_key_alarm),
            false
        )

        // A missing time or day set leaves existing alarms untouched instead of cancelling them. A
        // missing switch counts as off, which cancels every slot.
        if(time == null) return
        if(days == null) return

        AlarmScheduler.scheduleAlarmForWeek(
            context,
            selectedWeekDays = days,
            hour = TimePreference.getHour(time),
            minute = TimePreference.getMinute(time),
            isEnabled = enabled
        )
    }
}
