/*
 * Schedules a user's alarm as two system alarm clocks per day slot: one starts playback, and one
 * shows a reminder notification shortly before it. Both come back to this receiver as broadcasts.
 * The entry points scheduleAlarmForWeek and snoozeAlarm go through scheduleAlarm, which builds
 * PendingIntents carrying the slot number and alarm time as extras. When they fire, onReceive
 * starts AlarmService, shows or clears the single alarm notification, and moves repeating slots a
 * week ahead; a one-off slot instead switches the stored alarm preference off. Slots are Calendar
 * DAY_OF_WEEK values 1 to 7, plus NONE_DAY for a one-off alarm and SNOOZE_DAY for a snooze.
 */
package com.garlano.ituner.utils

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.text.format.DateFormat
import androidx.annotation.RequiresApi
import androidx.core.app.AlarmManagerCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.os.ConfigurationCompat
import androidx.preference.PreferenceManager
import com.garlano.ituner.application.activities.EditAlarmPlaceholderActivity
import com.garlano.ituner.media.service2.AlarmService
import com.garlano.ituner.media.service2.auto.CarModeUtils
import com.garlano.itunerlib.R
import java.util.Calendar
import timber.log.Timber

/**
 * Instances keep no state between broadcasts, so everything a handler needs travels in the intent
 * extras.
 */
class AlarmScheduler : BroadcastReceiver() {
    
    /**
     * The channel is created only when CHANNEL_ID does not exist yet. Once created, the system
     * keeps its importance, lights and vibration settings, so changing the values here does not
     * affect devices that already have the channel.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(context: Context) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            val name: String = "Alarm Channel"
            val description: String = "Alerts that are displayed when the alarm is active"
            val importance: Int = NotificationManager.IMPORTANCE_HIGH

            val mChannel = NotificationChannel(CHANNEL_ID, name, importance).apply { 
                this.description = description
                this.enableLights(true)
                this.lightColor = Color.RED
                this.enableVibration(true)
            }

            notificationManager.createNotificationChannel(mChannel)
            
            Timber.d("createChannel: New channel created")
        } else {
            Timber.d("createChannel: Existing channel reused")
        }
    }

    /**
     * Broadcasts without a context, an intent or one of the three actions are ignored. Dismiss
     * cancels this occurrence and forces the slot a full week ahead. Start relies on the fired
     * alarm time now being in the past, which scheduleAlarm also moves a week on.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        if(context == null) return
        if(intent == null) return
        if(!isValidAction(intent.action)) return

        val weekDay = intent.getIntExtra(EXTRA_WEEK_DAY, -1)
        val calendar = intent.getSerializableExtra(EXTRA_CALENDAR) as Calendar
        // Only the show action reads this flag; dismiss intents built in showAlarmNotification
        // never set it, so they read false.
        val isCancelled = intent.getBooleanExtra(EXTRA_CANCEL, false)

        when (intent.action) {
            ACTION_ALARM_NOTIF_DISMISS -> {
                dismissAlarmNotification(context)
                cancelAlarm(context, weekDay, calendar)
                rescheduleAlarm(context, weekDay, calendar, true)
            }
            ACTION_ALARM_START -> {
                dismissAlarmNotification(context)
                startAlarmActivity(context)
                rescheduleAlarm(context, weekDay, calendar, false)
            }
            ACTION_ALARM_NOTIF_SHOW -> {
                if (isCancelled) dismissAlarmNotification(context)
                else showAlarmNotification(context, weekDay, calendar)
            }
        }
    }

    private fun isValidAction(action: String?): Boolean {
        return when (action) {
            ACTION_ALARM_NOTIF_DISMISS,
            ACTION_ALARM_START,
            ACTION_ALARM_NOTIF_SHOW -> true
            else -> false
        }
    }

    /**
     * Playback is skipped entirely when CarModeUtils.isCarUiMode reports true. On API 26 and
     * later, the channel is created before the foreground service starts.
     */
    private fun startAlarmActivity(context: Context) {
        if (CarModeUtils.isCarUiMode(context)) {
            Timber.d("Car mode detected, alarm will not play.")
            return
        }
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(context)
        }
        ContextCompat.startForegroundService(context, Intent(context, AlarmService::class.java))
    }

    /**
     * Repeating weekday slots are scheduled again. A one-off slot instead turns the alarm
     * preference off with a synchronous commit. A snooze slot matches neither branch and is left
     * alone.
     */
    private fun rescheduleAlarm(context: Context, weekDay: Int, calendar: Calendar, forceNextWeek: Boolean) {
        if (isWeekDay(weekDay)) {
            scheduleAlarm(context, weekDay, calendar, forceNextWeek, false)
        } else if (weekDay == NONE_DAY) {
            // This is the same file name PreferenceManager uses for default preferences, so the
            // settings screens see the change.
            context.getSharedPreferences(
                context.packageName + "_preferences",
                Context.MODE_PRIVATE
            )?.edit(commit = true) {
                putBoolean(context.getString(R.string.pref_key_alarm), false)
            }
        }
    }

    /**
     * The Dismiss button sends ACTION_ALARM_NOTIF_DISMISS back here with the same slot and time,
     * using the slot number as request code so each day gets its own PendingIntent. The title is
     * the alarm label, a colon, and the time in the user's 12- or 24-hour format. NOTIFICATION_ID
     * is fixed, so a newer alarm notification replaces an older one.
     */
    private fun showAlarmNotification(context: Context, weekDay: Int, calendar: Calendar) {
        val cancelIntent = Intent(context, AlarmScheduler::class.java).apply {
            action = ACTION_ALARM_NOTIF_DISMISS
            putExtra(EXTRA_WEEK_DAY, weekDay)
            putExtra(EXTRA_CALENDAR, calendar)
        }
        val cancelPendingIntent = PendingIntent.getBroadcast(
            context,
            weekDay,
            cancelIntent, 
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_CANCEL_CURRENT
        )


        val alarmText = String.format(
            ConfigurationCompat.getLocales(context.resources.configuration)[0],
            "%s: %s",
            context.getString(R.string.TRANS_PREF_ALARM),
            DateFormat.getTimeFormat(context).format(calendar.time)
        )

        val notification = NotificationCompat.Builder(
            context,
            "DEFAULT_NOTIFICATION_CHANNEL"
        ).setSmallIcon(R.drawable.ic_status).setContentTitle(alarmText)
            .addAction(0, context.getString(R.string.TRANS_GENERAL_DISMISS), cancelPendingIntent)
            .build()

        val notificationManager = NotificationManagerCompat.from(context)
        notificationManager.notify(NOTIFICATION_ID, notification)
    }

    companion object {
        private const val EXTRA_WEEK_DAY = "AlarmScheduler.EXTRA_WEEK_DAY"
        private const val EXTRA_CALENDAR = "AlarmScheduler.EXTRA_CALENDAR"
        private const val EXTRA_CANCEL = "AlarmScheduler.EXTRA_CANCEL"
        private const val ACTION_ALARM_START = "AlarmScheduler.ACTION_ALARM_START"
        private const val ACTION_ALARM_NOTIF_SHOW = "AlarmScheduler.ACTION_ALARM_NOTIF_SHOW"
        private const val ACTION_ALARM_NOTIF_DISMISS = "AlarmScheduler.ACTION_ALARM_NOTIF_DISMISS"
        private const val NOTIFICATION_ID = 1
        /**
         * These are request code bases; adding the slot number keeps each slot's intents apart.
         * For example, Monday (2) uses 4098 for the start intent and 8194 for the notification
         * intent.
         */
        private const val REQUEST_CODE_ALARM_NOTIF = 8192
        private const val REQUEST_CODE_ALARM = 4096
        private const val CHANNEL_ID = "AlarmChannelID"

        /**
         * Both lie outside Calendar's DAY_OF_WEEK range of 1 to 7, which isWeekDay relies on to
         * tell them from real weekdays.
         */
        private const val SNOOZE_DAY = -1
        private const val NONE_DAY = 0

        /**
         * Works on a copy, so callers can keep reusing their Calendar. A weekday slot that has
         * passed, or that must skip this occurrence, moves forward one week; one-off and snooze
         * slots that have passed move forward one day. For example, set on Wednesday for Monday
         * 07:00, this week's Monday is already past, so the alarm lands on next Monday.
         */
        private fun scheduleAlarm(
            context: Context,
            weekDay: Int,
            calendarParam: Calendar,
            forceNextWeek: Boolean,
            isCancelled: Boolean
        ) {
            val calendar = calendarParam.clone() as Calendar
            val now = Calendar.getInstance()

            if (isWeekDay(weekDay)) {
                if (forceNextWeek || calendar.before(now)) calendar.add(
                    Calendar.WEEK_OF_YEAR,
                    1
                )
            } else {
                if(calendar.before(now)) calendar.add(Calendar.DAY_OF_YEAR, 1)
            }

            // The notification goes off an hour before the alarm, or 9 minutes before when that hour has already begun
            val calendarNotif = calendar.clone() as Calendar
            calendarNotif.add(Calendar.HOUR_OF_DAY, -1)
            // For a 07:00 alarm set at 06:30, 06:00 is already past, so the notification moves to
            // 06:51. Set at 06:55, even 06:51 is past, and only for a one-off slot is it shown at
            // once.
            if (calendarNotif.before(now)) {
                calendarNotif.add(Calendar.HOUR_OF_DAY, 1)
                calendarNotif.add(Calendar.MINUTE, -9)
            }
            if (weekDay == NONE_DAY && calendarNotif.before(now)) {
                calendarNotif.timeInMillis = Calendar.getInstance().timeInMillis
            }

            // Both intents carry the already adjusted alarm time, so the reschedule after firing
            // computes the next occurrence from this date.
            val intent = getAlarmIntent(
                context,
                ACTION_ALARM_START,
                REQUEST_CODE_ALARM + weekDay,
                weekDay,
                calendar,
                isCancelled
            )
            val notificationIntent = getAlarmIntent(
                context,
                ACTION_ALARM_NOTIF_SHOW,
                REQUEST_CODE_ALARM_NOTIF + weekDay,
                weekDay,
                calendar,
                isCancelled
            )

            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            // Cancelling builds intents with the same action and request code that scheduling used
            // for this slot. The notification is cleared too, in case the reminder is already
            // showing.
            if (isCancelled) {
                alarmManager.cancel(intent)
                alarmManager.cancel(notificationIntent)
                dismissAlarmNotification(context)
            } else {
                // setAlarmClock registers an exact alarm that the system shows as the upcoming
                // alarm; applicationIntent is what opens when the user taps that entry.
                AlarmManagerCompat.setAlarmClock(
                    alarmManager,
                    calendar.timeInMillis,
                    applicationIntent(context),
                    intent
                )
                AlarmManagerCompat.setAlarmClock(
                    alarmManager,
                    calendarNotif.timeInMillis,
                    applicationIntent(context),
                    notificationIntent
                )
            }
        }

        private fun cancelAlarm(context: Context, weekDay: Int, calendar: Calendar) {
            scheduleAlarm(context, weekDay, calendar, forceNextWeek = false, isCancelled = true)
        }

        private fun dismissAlarmNotification(context: Context) {
            val notificationManager = NotificationManagerCompat.from(context)
            notificationManager.cancel(NOTIFICATION_ID)
        }

        /**
         * Rewrites all eight slots on every call. The one-off slot is active only when the alarm
         * is enabled and no days are selected. Each weekday from 1 (Sunday) to 7 (Saturday) is
         * active only when enabled and its number as a string is in selectedWeekDays; every other
         * slot is cancelled. The loop moves the shared calendar within the current week, and
         * scheduleAlarm pushes past days a week ahead.
         */
        @JvmStatic
        fun scheduleAlarmForWeek(
            context: Context,
            selectedWeekDays: Set<String>,
            hour: Int,
            minute: Int,
            isEnabled: Boolean
        ) {
            val calendar = Calendar.getInstance().apply { 
                set(Calendar.HOUR_OF_DAY, hour)
                set(Calendar.MINUTE, minute)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }

            scheduleAlarm(context, NONE_DAY, calendar, false, !selectedWeekDays.isEmpty() || !isEnabled)

            for (i in 1..7) {
                calendar.set(Calendar.DAY_OF_WEEK, i)
                scheduleAlarm(context, i, calendar, false, !selectedWeekDays.contains(i.toString()) || !isEnabled)
            }
        }

        /**
         * Sets the alarm ten minutes from now with seconds dropped. At 08:03:45 the alarm is set
         * for 08:13:00; since 07:13 is already past, its notification is set for 08:04:00.
         */
        @JvmStatic
        fun snoozeAlarm(context: Context) {
            val calendar = Calendar.getInstance().apply {  add(Calendar.MINUTE, 10) }
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
            scheduleAlarm(context, SNOOZE_DAY, calendar, false, false)
        }

        /**
         * With a fixed request code, every alarm clock shares one show intent that opens
         * EditAlarmPlaceholderActivity.
         */
        private fun applicationIntent(context: Context): PendingIntent {
            return PendingIntent.getActivity(
                context,
                2457,
                Intent(
                    context,
                    EditAlarmPlaceholderActivity::class.java
                ),
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_CANCEL_CURRENT
            )
        }

        /**
         * Builds an explicit broadcast back to this receiver, immutable on API 23 and later.
         * FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same action and request
         * code, so the new extras take effect.
         */
        private fun getAlarmIntent(
            context: Context,
            action: String,
            requestCode: Int,
            weekDay: Int,
            calendar: Calendar,
            isCancelled: Boolean
        ): PendingIntent {
            val intent = Intent(context, AlarmScheduler::class.java).apply {
                this.action = action
                putExtra(EXTRA_WEEK_DAY, weekDay)
                putExtra(EXTRA_CALENDAR, calendar)
                putExtra(EXTRA_CANCEL, isCancelled)
            }
            return PendingIntent.getBroadcast(
                context,
                requestCode,
                intent,
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_CANCEL_CURRENT
            )
        }

        private fun isWeekDay(weekDay: Int): Boolean {
            return weekDay != NONE_DAY && weekDay != SNOOZE_DAY
        }
    }
}
