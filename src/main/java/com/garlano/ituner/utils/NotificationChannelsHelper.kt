/*
 * Registers one low-importance notification channel, named after the app, on Android 8.0 and
 * later.
 */
package com.garlano.ituner.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.garlano.itunerlib.R

/**
 * Creates the notification channel that the sync service and the sleep timer post to.
 */
object NotificationChannelsHelper {
    /**
     * Notifications posted with this id go to the channel created below.
     */
    const val DEFAULT_NOTIFICATION_CHANNEL = "DEFAULT_NOTIFICATION_CHANNEL"

    @JvmStatic
    fun initializeNotificationChannels(context: Context) {
        // Channels exist only from API 26. On earlier versions notifications need no channel, so
        // nothing is done.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(
            NotificationChannel(DEFAULT_NOTIFICATION_CHANNEL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
        )
    }
}
