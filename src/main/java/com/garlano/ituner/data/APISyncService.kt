/*
 * A foreground service runs one background sync and then stops itself. The sync refreshes radio
 * data from the API when the locale changed or enough time has passed, and it flushes unsent
 * playback statistics. onCreate builds the progress notification and enters the foreground.
 * onStartCommand re-enters the foreground and launches the sync only for the first start command
 * this instance receives. The sync runs both tasks at the same time, waits for both, then calls
 * stopSelf, and onDestroy cancels the scope.
 */
package com.garlano.ituner.data

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.os.ConfigurationCompat
import com.garlano.coreprovider.android.OSFixes
import com.garlano.ituner.MyApplication
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.preference.Preferences
import com.garlano.ituner.utils.NotificationChannelsHelper
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.api.API
import com.garlano.mytuner.dataprovider.db.objects.Setting
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

class APISyncService : Service() {

    /**
     * Set on the first start command so later start commands to the same running instance don't
     * launch a second sync.
     */
    private var intentHandled = false

    /**
     * Built in onCreate, which runs before onStartCommand reuses it.
     */
    private lateinit var notification: Notification

    companion object {
        private const val NOTIFICATION_ID = 128

        // Update every 8 hours
        private const val UPDATE_INTERVAL = 3600L * 8L

        // Delay the start of the update by 10 seconds
        private const val START_DELAY_TIME = 10000L

        // Don't request an update if it was requested within 2 minutes
        private const val NEW_UPDATE_DELAY = 120
    }

    /**
     * SupervisorJob keeps one failed child from cancelling its siblings; the scope is cancelled in
     * onDestroy.
     */
    private var serviceScope: CoroutineScope

    init {
        val dispatcher = Dispatchers.Main
        serviceScope = CoroutineScope(dispatcher + SupervisorJob())
    }

    /**
     * Uses an indeterminate progress bar because the sync reports no measurable progress.
     */
    private fun createNotification() : Notification {
        return NotificationCompat.Builder(baseContext, "DEFAULT_NOTIFICATION_CHANNEL")
                .setContentTitle(getString(R.string.TRANS_UPDATING_CONTENT))
                .setSmallIcon(R.drawable.ic_status)
                .setProgress(0, 0, true)
                .build()
    }

    /**
     * Runs on the calling coroutine's thread, which is the IO dispatcher here.
     */
    private fun sendPlaybackStatistics() {
        val statsDaoSession = MyApplication.getInstance().daoSession
        val applicationCodename = AppSettingsManager.getAppCodename()

        val releaseName = MyApplication.getInstance().versionName
        val deviceToken = Preferences.getDeviceToken()

        // Sync / flush any unsent playback stats
        API.sendStatistics(statsDaoSession, applicationCodename, releaseName, deviceToken, "")
    }

    /**
     * Both async children inherit the IO dispatcher from the given scope and run concurrently.
     * Each catches its own exceptions, so join only waits and nothing is rethrown.
     */
    private suspend fun sync(scope: CoroutineScope) {
        val radioUpdateJob = scope.async {
            Timber.d("updating radios")

            updateRadios()
        }

        val sendStatsJob = scope.async {
            Timber.d("updating statistics")

            try {
                sendPlaybackStatistics()
            } catch (e: Exception) {
                Timber.e(e, "sending statistics failed")
            }
        }

        radioUpdateJob.join()
        sendStatsJob.join()

        Timber.d("stopping service")

        // Called only after both tasks finish, which leads to onDestroy and cancellation of the
        // scope.
        stopSelf()
    }

    private suspend fun updateRadios() {
        try {
            // The time since the unix epoch, in seconds.
            val unixEpochTime = System.currentTimeMillis() / 1000

            val daoSession = MyApplication.getInstance().daoSession

            // Get the specific time that we actually received the server's update contents.
            val serverTimestamp = Setting.getLongSetting(daoSession, "setting_key.server_timestamp", 0L)

            // Get the last time that we requested data.
            val lastRequestedTime = Setting.getLongSetting(daoSession,
                    "setting_key.network_requests.last_requested",
                    0L)

            // Get the last time that a request successfully occurred.
            val lastReceivedTime = Setting.getLongSetting(daoSession,
                    "setting_key.network_requests.last_received",
                    0L)

            // Update interval, 8 hours unless the setting specifies otherwise.
            val updateInterval = Setting.getLongSetting(daoSession,
                    "setting_key.network_requests.updated_data.time_interval",
                    UPDATE_INTERVAL)

            val locale = ConfigurationCompat.getLocales(resources.configuration).get(0)
            val currentLocale = OSFixes.localeToSimplifiedString(locale!!)

            val storedLocale = Setting.getStringSetting(daoSession, "setting_key.current_locale", null)
            // True when no locale is stored or the stored one differs from the current one, and
            // then both throttles below are skipped.
            val locationChanged = !(storedLocale != null && storedLocale == currentLocale)

            // If we recently requested data, don't bother requesting it again
            // so soon after.
            if (!locationChanged && Math.abs(unixEpochTime - lastRequestedTime) < APISyncService.NEW_UPDATE_DELAY) {
                Timber.d("Less then 2 minutes since last request!")
                return
            }

            // For example, with the default interval of 28800 seconds and data received 3600
            // seconds ago, this returns and logs 8 hours. Math.abs means a clock set backwards
            // also counts as recent.
            if (!locationChanged && Math.abs(unixEpochTime - lastReceivedTime) < updateInterval) {
                val hours = updateInterval / 3600

                Timber.d("Less then %d hours since last request!", hours)
                return
            }

            try {
                // Waits ten seconds after the throttle checks and before the network request.
                delay(START_DELAY_TIME)
            } catch (e: InterruptedException) {
            }

            val applicationCodename = AppSettingsManager.getAppCodename()

            val releaseName = MyApplication.getInstance().versionName
            API.updateRadios(daoSession, serverTimestamp, applicationCodename, releaseName, currentLocale)
            // Sent only after updateRadios returns without throwing.
            EventsHelper.sendEvent(applicationContext, "com.garlano.mytuner.events.FINISH_UPDATE_DB")
        } catch (e: Exception) {
            // Any failure here, including a null locale at the earlier !!, is printed and
            // swallowed, so sync still stops the service.
            e.printStackTrace()
        }
    }

    override fun onCreate() {
        super.onCreate()

        NotificationChannelsHelper.initializeNotificationChannels(this)

        notification = createNotification()
        startForeground(NOTIFICATION_ID, notification)
    }

    override fun onDestroy() {
        super.onDestroy()

        serviceScope.cancel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Repeated for every start command, using the notification built in onCreate.
        startForeground(NOTIFICATION_ID, notification)

        if (!intentHandled) {
            intentHandled = true

            serviceScope.launch(Dispatchers.IO) {
                sync(this)
            }

        }

        // Returns the base class's default restart mode.
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Binding is not supported; clients can only start this service.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }
}
