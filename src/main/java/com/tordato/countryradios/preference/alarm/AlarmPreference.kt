/*
 * Restores the alarm state from shared preferences when attached, draws it into a custom layout on
 * every bind and writes all three values back on each user change. Time is kept as an hour and
 * minute pair and days as the strings 1 to 7. The time text only reports taps, so changing the
 * time is left to whoever handles the listener.
 */
package com.tordato.countryradios.preference.alarm

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.garlano.ituner.preference.TimePreference
import radio.serbia.R
import java.text.DateFormatSymbols
import java.util.Locale

/**
 * The alarm widget: on/off switch, fire time and week days, stored under the keys that
 * UserAlarmUseCase reads (pref_key_alarm, pref_key_alarm_time, pref_key_alarm_days).
 */
class AlarmPreference(context: Context, attrs: AttributeSet?) : Preference(context, attrs) {

    class Binding(val alarmOnOff: CompoundButton, val alarmTime: TextView, val days: List<CheckBox>)

    /**
     * Set on the first bind; bindTime and updateIsEnabledDependencies use it, so check
     * isBindingInitialized before calling them any earlier.
     */
    lateinit var binding: Binding
    val isBindingInitialized: Boolean get() = this::binding.isInitialized

    var time: Pair<Int, Int> = parseFireTime(null)
    var alarmEnabled: Boolean = false
    var days: MutableSet<String> = mutableSetOf()
    /**
     * Whoever changes time should call bindTime to show it and saveData to store it.
     */
    var timeClickedListener: (() -> Unit)? = null

    init {
        layoutResource = R.layout.preference_alarm
        // The base class stores nothing under this preference's key; saveData writes the three
        // alarm keys itself.
        isPersistent = false
    }

    fun prefKey(@StringRes res: Int): String = context.getString(res)

    override fun onAttached() {
        super.onAttached()
        sharedPreferences?.also {
            alarmEnabled = it.getBoolean(prefKey(R.string.pref_key_alarm), false)
            time = parseFireTime(it.getString(prefKey(R.string.pref_key_alarm_time), "00:00"))
            // Copied into a mutable set because a set returned by SharedPreferences must not be
            // changed in place.
            days = it.getStringSet(prefKey(R.string.pref_key_alarm_days), emptySet())!!.toMutableSet()
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        holder.isDividerAllowedAbove = false
        // shortWeekdays is indexed by the Calendar day constants, so index 0 is unused and indexes
        // 1 to 7 run from Sunday to Saturday.
        val names = DateFormatSymbols.getInstance(Locale.getDefault()).shortWeekdays
        binding = Binding(holder.findViewById(R.id.alarm_on_off) as CompoundButton,
                holder.findViewById(R.id.alarm_time) as TextView,
                listOf(R.id.alarm_day_1, R.id.alarm_day_2, R.id.alarm_day_3, R.id.alarm_day_4,
                        R.id.alarm_day_5, R.id.alarm_day_6, R.id.alarm_day_7)
                        .map { holder.findViewById(it) as CheckBox })
        // Detached first, so that restoring the checked state doesn't fire a listener from an
        // earlier bind and save.
        binding.alarmOnOff.setOnCheckedChangeListener(null)
        binding.alarmOnOff.isChecked = alarmEnabled
        binding.alarmOnOff.setOnCheckedChangeListener { _, checked ->
            alarmEnabled = checked
            updateIsEnabledDependencies(checked)
            saveData()
        }
        binding.days.forEachIndexed { i, box ->
            // Calendar.SUNDAY..SATURDAY are 1..7, the values AlarmScheduler looks for
            val day = (i + 1).toString()
            box.setOnCheckedChangeListener(null)
            box.text = names[i + 1]
            box.isChecked = days.contains(day)
            box.setOnCheckedChangeListener { _, checked ->
                if (checked) days.add(day) else days.remove(day)
                saveData()
            }
        }
        binding.alarmTime.setOnClickListener { timeClickedListener?.invoke() }
        bindTime()
        // With the alarm off, the time and days are greyed out but keep their values.
        updateIsEnabledDependencies(alarmEnabled)
    }

    fun bindTime() {
        binding.alarmTime.text = formatTime(time)
    }

    fun updateIsEnabledDependencies(enabled: Boolean) {
        binding.alarmTime.isEnabled = enabled
        binding.days.forEach { it.isEnabled = enabled }
    }

    fun saveData() {
        // Without shared preferences nothing is written; otherwise all three keys are rewritten
        // together and apply() commits them in the background.
        sharedPreferences?.edit()?.apply {
            putString(prefKey(R.string.pref_key_alarm_time), formatTime(time))
            putStringSet(prefKey(R.string.pref_key_alarm_days), days.toSet())
            putBoolean(prefKey(R.string.pref_key_alarm), alarmEnabled)
            apply()
        }
    }

    companion object {
        fun parseFireTime(value: String?): Pair<Int, Int> {
            val time = value ?: "00:00"
            return Pair(TimePreference.getHour(time), TimePreference.getMinute(time))
        }

        /**
         * Locale.US keeps Western digits whatever the device locale; (7, 5) becomes "07:05".
         */
        fun formatTime(time: Pair<Int, Int>): String =
                String.format(Locale.US, "%02d:%02d", time.first, time.second)
    }
}
