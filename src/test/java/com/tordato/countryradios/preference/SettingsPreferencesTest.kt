/*
 * Inflates the settings screen from its XML and drives the alarm and sleep timer preferences
 * through their bound widgets, as a user would. It then reads the default shared preferences file
 * to check what was stored. Each preference must get onBindViewHolder with its layout before its
 * binding is used.
 */
package com.tordato.countryradios.preference

import android.app.AlarmManager
import android.content.Context
import android.view.LayoutInflater
import androidx.appcompat.view.ContextThemeWrapper
import androidx.preference.PreferenceManager
import androidx.preference.PreferenceViewHolder
import com.tordato.countryradios.preference.alarm.AlarmPreference
import com.tordato.countryradios.preference.sleeptimer.SleepTimerPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import radio.serbia.R

@RunWith(RobolectricTestRunner::class)
class SettingsPreferencesTest {

    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
    private val manager = PreferenceManager(context)
    /**
     * Inflating the XML creates the preferences under their resource keys, which findPreference
     * looks up.
     */
    private val screen = manager.inflateFromResource(context, R.xml.preferences, null)
    // The file UserAlarmUseCase and UserSleepTimerUseCase read
    private val prefs = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    private fun key(res: Int) = context.getString(res)

    /**
     * Gives the preference a holder over a real inflated layout, so its binding has views to wire.
     */
    private fun holder(layout: Int) = PreferenceViewHolder.createInstanceForTests(
            LayoutInflater.from(context).inflate(layout, null))

    @Test
    fun alarmSwitchDaysAndTimeAreStoredUnderTheKeysTheAlarmUseCaseReads() {
        val alarm = screen.findPreference<AlarmPreference>(key(R.string.pref_key_alarm_custom_widget))!!
        alarm.onBindViewHolder(holder(R.layout.preference_alarm))
        // parseFireTime turns the text into the preference's time value, which is later stored
        // back as the same 07:05 text.
        alarm.time = AlarmPreference.parseFireTime("07:05")

        alarm.binding.days[1].isChecked = true // Monday, Calendar.MONDAY == 2
        alarm.binding.alarmOnOff.isChecked = true

        assertTrue(prefs.getBoolean(key(R.string.pref_key_alarm), false))
        assertEquals("07:05", prefs.getString(key(R.string.pref_key_alarm_time), null))
        // Days are stored as Calendar day numbers in string form, so Monday's box at index 1
        // stores 2.
        assertEquals(setOf("2"), prefs.getStringSet(key(R.string.pref_key_alarm_days), null))
        assertTrue(alarm.binding.alarmTime.isEnabled)

        alarm.binding.alarmOnOff.isChecked = false
        assertFalse(prefs.getBoolean(key(R.string.pref_key_alarm), true))
        // Switching the alarm off clears the stored flag and disables the day boxes.
        assertFalse(alarm.binding.days[0].isEnabled)
    }

    @Test
    fun sleepTimerStartsFromTheStoredDurationAndStopClearsItsTimestamp() {
        // apply updates the in-memory map at once, so the bind below already sees 30.
        prefs.edit().putInt(key(R.string.pref_key_sleep_timer_duration), 30).apply()
        val sleepTimer = screen.findPreference<SleepTimerPreference>(key(R.string.pref_key_sleep_timer_custom_widget))!!
        sleepTimer.onBindViewHolder(holder(R.layout.preference_sleep_timer))
        assertEquals(30, sleepTimer.sleepTimerMinutes)

        sleepTimer.binding.sleepTimerStart.performClick()

        // Start stores a nonzero start time and schedules an alarm with AlarmManager.
        assertTrue(prefs.getLong(key(R.string.pref_key_sleep_timer_started_timestamp), 0) > 0)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        assertNotNull(shadowOf(alarmManager).nextScheduledAlarm)

        sleepTimer.binding.sleepTimerStop.performClick()

        // Stop writes 0. The -1 default tells a stored 0 apart from a removed key.
        assertEquals(0L, prefs.getLong(key(R.string.pref_key_sleep_timer_started_timestamp), -1))
    }
}
