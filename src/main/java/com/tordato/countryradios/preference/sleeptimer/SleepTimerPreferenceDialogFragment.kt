/*
 * Shows a number picker seeded from the NumberPickerPreference and, on OK, offers the picked value
 * to the preference's change listener before storing it.
 */
package com.tordato.countryradios.preference.sleeptimer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.preference.PreferenceDialogFragmentCompat
import com.garlano.ituner.preference.NumberPickerPreference
import com.tordato.countryradios.databinding.PreferenceSleepTimerDialogBinding
import radio.serbia.R

/**
 * Picks the sleep timer duration in minutes and stores it through its NumberPickerPreference
 * (pref_key_sleep_timer_duration, the key UserSleepTimerUseCase reads).
 */
class SleepTimerPreferenceDialogFragment : PreferenceDialogFragmentCompat() {

    /**
     * Created in onCreateDialogView, which runs before onBindDialogView and onDialogClosed use it.
     */
    private lateinit var binding: PreferenceSleepTimerDialogBinding

    override fun onCreateDialogView(context: Context): View {
        binding = PreferenceSleepTimerDialogBinding.bind(
                LayoutInflater.from(context).inflate(R.layout.preference_sleep_timer_dialog, null))
        // The range is 1 to 180 minutes, so zero can never be picked.
        binding.number.minValue = 1
        binding.number.maxValue = MAX_MINUTES
        return binding.root
    }

    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)
        binding.number.value = (preference as NumberPickerPreference).value
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        // Cancelling or dismissing the dialog keeps the stored value.
        if (!positiveResult) return
        val preference = preference as NumberPickerPreference
        val value = binding.number.value
        // A listener that returns false vetoes the change, and nothing is stored.
        if (preference.callChangeListener(value)) {
            preference.value = value
        }
    }

    companion object {
        private const val MAX_MINUTES = 180
    }
}
