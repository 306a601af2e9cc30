/*
 * Checks scheduling by AlarmScheduler, the receivers that handle fired alarms and reboots, the
 * sleep timer use case and the exact-alarm permission, all against Robolectric's shadow
 * AlarmManager. Alarms are told apart by the action "AlarmScheduler.<ACTION>" of the intent each
 * one carries. A fired alarm is simulated by passing that saved intent straight to the receiver's
 * onReceive. Settings are written to the default shared preferences file, which is what the code
 * under test reads.
 */
package com.garlano.ituner.utils

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import com.garlano.ituner.media.service2.AlarmService
import com.garlano.itunerlib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AlarmSchedulerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val alarmManager = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    /**
     * "<package>_preferences" is the name of the app's default shared preferences.
     */
    private val preferences = app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE)

    /**
     * Keeps only the scheduled alarms whose saved intent has the action "AlarmScheduler.<action>".
     */
    private fun alarms(action: String) = alarmManager.scheduledAlarms.filter {
        shadowOf(it.operation).savedIntent.action == "AlarmScheduler.$action"
    }

    /**
     * Seconds and milliseconds are zeroed so the result can match a trigger time exactly.
     */
    private fun todayAt(hour: Int, minute: Int) = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }

    @Test
    fun weekdayAlarmIsSetForItsNextOccurrenceAcrossTheWeekEnd() {
        // Yesterday's weekday comes next six days from today, whether or not the week ends between.
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }.get(Calendar.DAY_OF_WEEK)
        AlarmScheduler.scheduleAlarmForWeek(app, setOf(yesterday.toString()), 7, 30, true)

        val expected = todayAt(7, 30).apply { add(Calendar.DAY_OF_YEAR, 6) }.timeInMillis
        val start = alarms("ACTION_ALARM_START").single()
        assertEquals(expected, start.triggerAtMs)
        // A non-null alarmClockInfo shows the start was set as an alarm clock.
        assertNotNull(start.alarmClockInfo)
        // The notification is scheduled 3 600 000 ms, one hour, before the start.
        assertEquals(expected - 3_600_000, alarms("ACTION_ALARM_NOTIF_SHOW").single().triggerAtMs)

        // Calling again with false cancels both the start and the notification.
        AlarmScheduler.scheduleAlarmForWeek(app, setOf(yesterday.toString()), 7, 30, false)
        assertTrue(alarmManager.scheduledAlarms.isEmpty())
    }

    @Test
    fun firedOneOffAlarmStartsAlarmServiceAndTurnsItselfOff() {
        preferences.edit().putBoolean(app.getString(R.string.pref_key_alarm), true).commit()
        // An empty day set gives a one-off alarm: today at 07:30, or tomorrow if that time has
        // passed.
        AlarmScheduler.scheduleAlarmForWeek(app, emptySet(), 7, 30, true)
        val start = alarms("ACTION_ALARM_START").single()
        val expected = todayAt(7, 30).apply { if (before(Calendar.getInstance())) add(Calendar.DAY_OF_YEAR, 1) }
        assertEquals(expected.timeInMillis, start.triggerAtMs)

        AlarmScheduler().onReceive(app, shadowOf(start.operation).savedIntent)

        // The fired one-off alarm starts AlarmService and stores the alarm setting as off; the
        // read defaults to true, so false proves a value was written.
        assertEquals(AlarmService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertFalse(preferences.getBoolean(app.getString(R.string.pref_key_alarm), true))
    }

    @Test
    fun rebootSchedulesTheSavedAlarmAgain() {
        // Days "2" and "4" are Calendar.MONDAY and Calendar.WEDNESDAY.
        preferences.edit()
            .putBoolean(app.getString(R.string.pref_key_alarm), true)
            .putString(app.getString(R.string.pref_key_alarm_time), "06:45")
            .putStringSet(app.getString(R.string.pref_key_alarm_days), setOf("2", "4"))
            .commit()

        BootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))

        // Each start trigger is turned back into a calendar so its weekday and time can be
        // checked.
        val days = alarms("ACTION_ALARM_START").map { Calendar.getInstance().apply { timeInMillis = it.triggerAtMs } }
        assertEquals(setOf(Calendar.MONDAY, Calendar.WEDNESDAY), days.map { it.get(Calendar.DAY_OF_WEEK) }.toSet())
        assertTrue(days.all { it.get(Calendar.HOUR_OF_DAY) == 6 && it.get(Calendar.MINUTE) == 45 })
    }

    @Test
    fun sleepTimerStopsPlaybackWhenItEndsAndCanBeCancelled() {
        val started = app.getString(R.string.pref_key_sleep_timer_started_timestamp)
        preferences.edit().putInt(app.getString(R.string.pref_key_sleep_timer_duration), 20)
            .putLong(started, System.currentTimeMillis()).commit()
        // 1 200 000 ms is 20 minutes, the same as the stored duration of 20.
        UserSleepTimerUseCase.startSleepTimer(app, preferences, System.currentTimeMillis() + 1_200_000)

        val alarm = alarmManager.scheduledAlarms.single()
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type)
        // The wall-clock end time is expected to be scheduled on the elapsed-realtime clock, 1 200
        // 000 ms from now.
        assertEquals(SystemClock.elapsedRealtime() + 1_200_000, alarm.triggerAtMs)
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertEquals(1, notifications.size())

        SleepTimerFinishedReceiver().onReceive(app, shadowOf(alarm.operation).savedIntent)
        // Playback is stopped by broadcasting a media button intent.
        assertEquals(Intent.ACTION_MEDIA_BUTTON, shadowOf(app).broadcastIntents.last().action)
        // The ended timer no longer shows as running.
        assertEquals(0L, preferences.getLong(started, -1))
        assertEquals(0, notifications.size())

        // A timer started again is cancelled before it ends.
        UserSleepTimerUseCase.startSleepTimer(app, preferences, System.currentTimeMillis() + 1_200_000)

        UserSleepTimerUseCase.cancelSleepTimer(app, preferences)
        // Cancelling removes the alarm and the notification together.
        assertTrue(alarmManager.scheduledAlarms.isEmpty())
        assertEquals(0, notifications.size())
    }

    @Test
    fun exactAlarmPermissionIsCheckedAndRequested() {
        // The shadow setting is static and outlives this test, so it is set back to true at the
        // end.
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        assertFalse(UserAlarmUseCase.canSetExactAlarmsOrTimers(app))
        val activity = org.robolectric.Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        UserAlarmUseCase.requestExactAlarmPermission(activity, app.packageName)
        val request = shadowOf(activity).nextStartedActivity
        // The request opens the system screen for exact alarms, aimed at this package through a
        // "package:" URI.
        assertEquals(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, request.action)
        assertEquals("package:" + app.packageName, request.dataString)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
    }
}
