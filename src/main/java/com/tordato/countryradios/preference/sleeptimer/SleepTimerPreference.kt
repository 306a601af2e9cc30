/*
 * Shows the stored duration and running state each time it is bound, and turns the buttons into
 * start and stop calls on UserSleepTimerUseCase. Starting writes the current time as the started
 * timestamp and schedules the end. The buttons' enabled states follow isTimerActive, which is
 * derived from that timestamp at bind.
 */
package com.tordato.countryradios.preference.sleeptimer

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.garlano.ituner.utils.UserSleepTimerUseCase
import com.garlano.ituner.utils.Utils
import radio.serbia.R

/**
 * The sleep timer widget: its duration (opens the duration dialog through the listener) and a
 * start/stop button that runs UserSleepTimerUseCase; the started timestamp is stored under
 * pref_key_sleep_timer_started_timestamp (0 while no timer runs).
 */
class SleepTimerPreference(context: Context, attrs: AttributeSet?) : Preference(context, attrs) {

    interface Listener {
        fun onDurationClicked()
    }

    class Binding(val sleepTimerDuration: TextView, val sleepTimerStart: Button, val sleepTimerStop: Button)

    /**
     * Set on the first bind; the two update methods need it.
     */
    lateinit var binding: Binding
    val isBindingInitialized: Boolean get() = this::binding.isInitialized

    var listener: Listener? = null
    var sleepTimerMinutes: Int = UserSleepTimerUseCase.DEFAULT_DURATION_MINUTES
    /**
     * Milliseconds since the epoch; any value above 0 counts as a running timer.
     */
    var startedTimestamp: Long = 0
    var isTimerActive: Boolean = false

    init {
        layoutResource = R.layout.preference_sleep_timer
        isPersistent = false
    }

    fun prefKey(@StringRes res: Int): String = context.getString(res)

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        binding = Binding(holder.findViewById(R.id.sleep_timer_duration) as TextView,
                holder.findViewById(R.id.sleep_timer_start) as Button,
                holder.findViewById(R.id.sleep_timer_stop) as Button)
        // Read on every bind, so a redrawn widget shows what is stored rather than what this
        // object last held.
        sharedPreferences?.also {
            sleepTimerMinutes = it.getInt(prefKey(R.string.pref_key_sleep_timer_duration),
                    UserSleepTimerUseCase.DEFAULT_DURATION_MINUTES)
            startedTimestamp = it.getLong(prefKey(R.string.pref_key_sleep_timer_started_timestamp), 0)
            isTimerActive = startedTimestamp > 0
        }
        // Minutes times 60 gives seconds: 30 minutes is passed as 1800.
        binding.sleepTimerDuration.text = Utils.makeDurationMinutesString(sleepTimerMinutes * 60L)
        binding.sleepTimerDuration.setOnClickListener { listener?.onDurationClicked() }
        binding.sleepTimerStart.setOnClickListener { startTimer() }
        binding.sleepTimerStop.setOnClickListener { stopTimer() }
        updatePlayPauseVisibility()
        updateStopLabel()
    }

    private fun startTimer() {
        // Without shared preferences the button does nothing.
        val prefs = sharedPreferences ?: return
        val now = System.currentTimeMillis()
        prefs.edit().putLong(prefKey(R.string.pref_key_sleep_timer_started_timestamp), now).apply()
        // 60_000L makes the product a Long; a 30-minute timer ends 1,800,000 ms after now.
        UserSleepTimerUseCase.startSleepTimer(context, prefs, now + sleepTimerMinutes * 60_000L)
    }

    private fun stopTimer() {
        val prefs = sharedPreferences ?: return
        UserSleepTimerUseCase.cancelSleepTimer(context, prefs)
    }

    fun updatePlayPauseVisibility() {
        // Start is enabled only while no timer runs, and stop only while one does.
        binding.sleepTimerStart.isEnabled = !isTimerActive
    }

    fun updateStopLabel() {
        binding.sleepTimerStop.isEnabled = isTimerActive
    }
}
