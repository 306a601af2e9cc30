/*
 * Tests the alarm path under Robolectric. AlarmService, started with an alarm radio in the
 * preferences, must go to the foreground, open AlarmActivity and connect to MediaService2.
 * AlarmActivity's snooze button must schedule the next alarm start and finish the activity.
 * MediaService2 is built directly and registered as the bind target for its component, so a
 * bindService call from the alarm code reaches this instance; each test destroys it at the end.
 */
package com.garlano.ituner.media.service2

import android.app.AlarmManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.media.MediaBrowserServiceCompat
import com.garlano.ituner.MyApplication
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.application.activities.AlarmActivity
import com.garlano.ituner.appunlock.AppUnlockRepositoryImpl
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.db.objects.Radio
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class AlarmServiceTest {

    private val app get() = MyApplication.getInstance()

    private fun bindMediaService2(): MediaService2 {
        // The HMAC key and AppSettingsManager.init are set before the service is created, in the
        // same order as MediaService2Test uses.
        app.metadataBundle.putString(MediaService2.METADATA_HMAC_KEY, "metadata-key")
        AppSettingsManager.init("radio_serbia", "", AppUnlockRepositoryImpl(app), app.appUsageTrackerModule)
        val media = Robolectric.buildService(MediaService2::class.java).create().get()
        // Ties bindService for MediaService2's component to the binder that this instance returns
        // for the media browser interface.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaService2::class.java),
            media.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))
        return media
    }

    @Test
    fun alarmServiceRunsInTheForegroundAndConnectsToMediaService2() {
        // Any stored radio will do; its id goes into the default shared preferences file that the
        // alarm reads.
        val radio = Radio.getAll(app.daoSession).first()
        app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE).edit()
            .putString(app.getString(R.string.pref_key_alarm_radio), radio.id.toString()).commit()
        val media = bindMediaService2()

        val service = Robolectric.buildService(AlarmService::class.java).create().startCommand(0, 1).get()
        // Runs the main-looper tasks posted during start, including the bind and the activity
        // launch.
        shadowOf(Looper.getMainLooper()).idle()

        assertNotNull(shadowOf(service).lastForegroundNotification)
        assertEquals(AlarmActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // Robolectric's session controllers drop transport calls, so the test stops at the
        // connection to MediaService2 that carries the play request.
        val connection = AlarmService::class.java.getDeclaredField("connection").apply { isAccessible = true }.get(service) as MyMediaBrowserConnection
        assertNotNull(connection.mediaController)
        service.onDestroy()
        media.onDestroy()
    }

    @Test
    fun alarmActivitySnoozesTenMinutesLaterAndStopsAlarmService() {
        val media = bindMediaService2()
        val activity = Robolectric.buildActivity(AlarmActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Opening the activity has stopped AlarmService.
        assertEquals(AlarmService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)

        activity.findViewById<android.view.View>(R.id.btn_snooze_alarm).performClick()

        // Ten minutes from now with seconds and milliseconds cleared, the trigger time the snooze
        // must schedule. For example, at 08:15:42.500 the alarm is expected at 08:25:00.000.
        val expected = Calendar.getInstance().apply { add(Calendar.MINUTE, 10); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        val alarmManager = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // single fails unless exactly one scheduled alarm carries the start action.
        assertEquals(expected.timeInMillis, alarmManager.scheduledAlarms.single {
            shadowOf(it.operation).savedIntent.action == "AlarmScheduler.ACTION_ALARM_START" }.triggerAtMs)
        assertTrue(activity.isFinishing)
        media.onDestroy()
    }
}
