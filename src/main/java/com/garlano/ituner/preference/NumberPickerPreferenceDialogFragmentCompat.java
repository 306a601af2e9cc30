/*
 * Creates a NumberPicker limited to NumberPickerPreference's range and sets it to the stored value
 * when the dialog is bound. On a positive close, the picked number is offered to the change
 * listener and stored only if the listener accepts it.
 */
package com.garlano.ituner.preference;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceDialogFragmentCompat;

/**
 * Picks the value of a NumberPickerPreference, between its MIN_VALUE and MAX_VALUE.
 */
public class NumberPickerPreferenceDialogFragmentCompat extends PreferenceDialogFragmentCompat {

    /**
     * Created in onCreateDialogView and read by the two later callbacks, which rely on it already
     * existing.
     */
    private NumberPicker picker;

    public static NumberPickerPreferenceDialogFragmentCompat newInstance(String key) {
        NumberPickerPreferenceDialogFragmentCompat fragment = new NumberPickerPreferenceDialogFragmentCompat();
        Bundle b = new Bundle(1);
        b.putString(ARG_KEY, key);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected View onCreateDialogView(Context context) {
        picker = new NumberPicker(context);
        picker.setMinValue(NumberPickerPreference.MIN_VALUE);
        picker.setMaxValue(NumberPickerPreference.MAX_VALUE);
        return picker;
    }

    @Override
    protected void onBindDialogView(@NonNull View view) {
        super.onBindDialogView(view);
        picker.setValue(((NumberPickerPreference) getPreference()).getValue());
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (!positiveResult) return;
        // Clearing focus first makes the picker commit any number still being typed, so getValue
        // sees it.
        picker.clearFocus();
        NumberPickerPreference preference = (NumberPickerPreference) getPreference();
        // If the listener returns false, the stored value stays as it was.
        if (preference.callChangeListener(picker.getValue())) {
            preference.setValue(picker.getValue());
        }
    }
}
