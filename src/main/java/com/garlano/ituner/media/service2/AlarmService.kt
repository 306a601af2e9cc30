package com.garlano.ituner.media.service2

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.support.v4.media.session.MediaControllerCompat
import androidx.core.app.NotificationCompat
import com.garlano.ituner.application.activities.AlarmActivity
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.itunerlib.R
import timber.log.Timber

/**
 * Started in the foreground by AlarmScheduler when the alarm fires: plays the alarm's station
 * (pref_key_alarm_radio, 0 for the last played one) through MediaService2 and shows AlarmActivity,
 * which stops this service once it holds the media session itself.
 */
class AlarmService : Service() {

    private var connection: MyMediaBrowserConnection? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val activityIntent = Intent(this, AlarmActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val fullScreen = PendingIntent.getActivity(this, 0, activityIntent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT)
        val notification = NotificationCompat.Builder(this, "DEFAULT_NOTIFICATION_CHANNEL")
            .setSmallIcon(R.drawable.ic_status)
            .setContentTitle(getString(R.string.TRANS_PREF_ALARM))
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setFullScreenIntent(fullScreen, true)
            .setContentIntent(fullScreen)
            .build()
        startForeground(NOTIFICATION_ID, notification)
        startActivity(activityIntent)

        if (connection == null) {
            connection = MyMediaBrowserConnection(this, MediaService2::class.java).apply {
                setConnectionListener(object : MyMediaBrowserConnection.ConnectionListener {
                    override fun onConnected(mediaController: MediaControllerCompat) {
                        val mediaId = alarmMediaId()
                        Timber.d("Alarm plays $mediaId")
                        if (mediaId != null) mediaController.transportControls.playFromMediaId(mediaId, null)
                    }

                    override fun onDisconnected() {}
                })
                connect()
            }
        }
        return START_NOT_STICKY
    }

    private fun alarmMediaId(): String? {
        val preferences = getSharedPreferences(packageName + "_preferences", MODE_PRIVATE)
        val radioId = preferences.getString(getString(R.string.pref_key_alarm_radio), null)?.toLongOrNull() ?: RADIO_ID_LAST_PLAYED
        val id = if (radioId != RADIO_ID_LAST_PLAYED) radioId
            else UserContentRepository().getFirstRecentRadio()?.selectable?.objectId ?: return null
        return MediaServiceMediaId.RadioId(id).toMediaSessionId()
    }

    override fun onDestroy() {
        connection?.disconnect()
        connection = null
        super.onDestroy()
    }

    companion object {
        private const val NOTIFICATION_ID = 2
        private const val RADIO_ID_LAST_PLAYED = 0L
    }
}
