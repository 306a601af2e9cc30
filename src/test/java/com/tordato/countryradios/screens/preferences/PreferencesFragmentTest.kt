package com.tordato.countryradios.screens.preferences

import android.content.ComponentName
import android.content.Intent
import android.service.media.MediaBrowserService
import androidx.preference.Preference
import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.MediaService2
import com.tordato.countryradios.screens.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import radio.serbia.R

@RunWith(RobolectricTestRunner::class)
class PreferencesFragmentTest {

    @Test
    fun settingsOpenFromMainActivityWithoutThePaidOnlyPresetsWhileUnpaid() {
        // The fragment connects to the playback service; Robolectric hands on the service's own binder
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.setupService(MediaService2::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaService2::class.java),
                service.onBind(Intent(MediaBrowserService.SERVICE_INTERFACE)))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.openPreferences()
        ShadowLooper.idleMainLooper()

        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<PreferencesFragment>().single()
        fun pref(key: Int) = fragment.findPreference<Preference>(activity.getString(key))

        assertNotNull(pref(R.string.pref_key_alarm_custom_widget))
        assertNotNull(pref(R.string.pref_key_sleep_timer_custom_widget))
        assertNotNull(pref(R.string.pref_key_default_country))
        assertEquals(MyApplication.instance.versionName,
                pref(R.string.pref_key_app_version)!!.summary)
        // Equalizer presets are for paid users only
        assertNull(pref(R.string.pref_key_eq))
    }
}
