/*
 * Schedules and cancels a sleep timer as a broadcast alarm to SleepTimerFinishedReceiver, paired
 * with an ongoing notification. startSleepTimer reads the configured duration from preferences,
 * sets an exact wakeup alarm and posts the notification. cancelSleepTimer removes the alarm, the
 * PendingIntent and the notification, then writes 0 to the started-timestamp preference. Both
 * methods get their PendingIntent from getPendingIntent, so they share the same request code and
 * intent, and cancelling can match the alarm that starting set.
 */
package com.garlano.ituner.utils

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.SystemClock
import androidx.core.app.AlarmManagerCompat
import androidx.core.app.NotificationCompat
import com.garlano.itunerlib.R
import timber.log.Timber
import java.text.DateFormat
import java.util.Date

object UserSleepTimerUseCase {
    const val SLEEP_TIMER_NOTIFICATION_ID = 3

    const val DEFAULT_DURATION_MINUTES = 15

    /**
     * FLAG_IMMUTABLE exists only from API 23, hence the version check; FLAG_CANCEL_CURRENT
     * replaces any existing PendingIntent with this request code.
     */
    private fun getPendingIntent(context: Context): PendingIntent {
        val intent = SleepTimerFinishedReceiver.intent(context)

        return PendingIntent.getBroadcast(
            context,
            29509,
            intent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_CANCEL_CURRENT
            }
        )
    }

    fun cancelSleepTimer(context: Context, sharedPreferences: SharedPreferences) {
        val mAlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val pendingIntent = getPendingIntent(context)

        val mNotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        mAlarmManager.cancel(pendingIntent)
        pendingIntent.cancel()
        mNotificationManager.cancel(SLEEP_TIMER_NOTIFICATION_ID)
        Timber.w("Cancel sleep timer")

        // Only the cancel path writes this key; startSleepTimer leaves it untouched.
        with(sharedPreferences.edit()) {
            putLong(context.getString(R.string.pref_key_sleep_timer_started_timestamp), 0)
            apply()
        }
    }

    fun startSleepTimer(context: Context, sharedPreferences: SharedPreferences, maxTimeMillis: Long) {
        val pendingIntent = getPendingIntent(context)

        val defaultDurationMinutes =
            sharedPreferences.getInt(
                context.getString(R.string.pref_key_sleep_timer_duration),
                DEFAULT_DURATION_MINUTES
            )

        // Converts minutes to milliseconds: the default 15 gives 15 * 1000 * 60 = 900,000 ms.
        val duration = defaultDurationMinutes * 1000 * 60
        // Measured on the elapsed-realtime clock that ELAPSED_REALTIME_WAKEUP uses, so changes to
        // the wall clock do not move the alarm.
        val wakeupTime = SystemClock.elapsedRealtime() + duration

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // From API 23 the allow-while-idle variant lets the alarm fire during Doze; older versions
        // use a plain exact alarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AlarmManagerCompat.setExactAndAllowWhileIdle(
                alarmManager,
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                wakeupTime,
                pendingIntent
            )
        } else {
            AlarmManagerCompat.setExact(
                alarmManager,
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                wakeupTime,
                pendingIntent
            )
        }

        // The displayed stop time comes from maxTimeMillis, a wall-clock value, not from
        // wakeupTime.
        val hourString = DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(maxTimeMillis))

        val builder = NotificationCompat.Builder(context, "DEFAULT_NOTIFICATION_CHANNEL").apply {
            setContentTitle(context.getString(R.string.TRANS_PREF_SLEEP_TIMER))
            setContentText("Stopping at $hourString")
            setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            // Ongoing, so the user cannot swipe it away; cancelSleepTimer removes it by the same
            // id.
            setOngoing(true)
        }

        val notification = builder.build()

        val manager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(SLEEP_TIMER_NOTIFICATION_ID, notification)

        Timber.w("Sleep timer will stop at: $hourString")
    }
}
