/*
 * Shows a TimePicker in the system's 12- or 24-hour style, set from the preference's stored text.
 * On a positive close, the picked time is offered to the change listener and saved only if the
 * listener accepts it.
 */
package com.garlano.ituner.preference;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceDialogFragmentCompat;

/**
 * Picks the hour and minute of a TimePreference.
 */
public class TimePreferenceDialogFragmentCompat extends PreferenceDialogFragmentCompat {

    /**
     * Created in onCreateDialogView; the bind and close callbacks use it.
     */
    private TimePicker picker;

    public static TimePreferenceDialogFragmentCompat newInstance(String key) {
        TimePreferenceDialogFragmentCompat fragment = new TimePreferenceDialogFragmentCompat();
        Bundle b = new Bundle(1);
        b.putString(ARG_KEY, key);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected View onCreateDialogView(Context context) {
        picker = new TimePicker(context);
        picker.setIs24HourView(DateFormat.is24HourFormat(context));
        return picker;
    }

    @Override
    protected void onBindDialogView(@NonNull View view) {
        super.onBindDialogView(view);
        String time = ((TimePreference) getPreference()).getTime();
        // The stored text must be in "HH:mm" form, or parsing throws here.
        picker.setHour(TimePreference.getHour(time));
        picker.setMinute(TimePreference.getMinute(time));
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (!positiveResult) return;
        TimePreference preference = (TimePreference) getPreference();
        // The listener receives unpadded text, so 7:05 arrives as "7:5", while setTime stores
        // "07:05".
        if (preference.callChangeListener(picker.getHour() + ":" + picker.getMinute())) {
            preference.setTime(picker.getHour(), picker.getMinute());
        }
    }
}
