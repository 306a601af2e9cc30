package com.garlano.ituner.media.service2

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
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class AlarmServiceTest {

    @Test
    fun alarmServiceRunsInTheForegroundAndConnectsToMediaService2() {
        val app = MyApplication.getInstance()
        app.metadataBundle.putString(MediaService2.METADATA_HMAC_KEY, "metadata-key")
        AppSettingsManager.init("radio_serbia", "", AppUnlockRepositoryImpl(app), app.appUsageTrackerModule)
        val radio = Radio.getAll(app.daoSession).first()
        app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE).edit()
            .putString(app.getString(R.string.pref_key_alarm_radio), radio.id.toString()).commit()
        val media = Robolectric.buildService(MediaService2::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaService2::class.java),
            media.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))

        val service = Robolectric.buildService(AlarmService::class.java).create().startCommand(0, 1).get()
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
}
