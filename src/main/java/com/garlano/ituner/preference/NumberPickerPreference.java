/*
 * A dialog preference holding one integer in the preference store. The default comes from the XML
 * attribute, 0 when it is absent. On setup either the stored int or that default goes through
 * setValue, which saves it and notifies the preference so it refreshes. MIN_VALUE and MAX_VALUE
 * expose a 0 to 100 range to other code.
 */
package com.garlano.ituner.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

public class NumberPickerPreference extends DialogPreference {

    public static final int MIN_VALUE = 0;
    public static final int MAX_VALUE = 100;
    private int value;

    public NumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPickerPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getValue() {
        return value;
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        return (a.getInt(index, 0));
    }

    @Override
    public void onSetInitialValue(boolean restorePersistedValue,
                                     Object defaultValue) {
        // When restoring, 0 is used if nothing has been stored yet; otherwise the default from
        // onGetDefaultValue is unboxed.
        setValue(restorePersistedValue ? getPersistedInt(0)
                : (Integer) defaultValue);
    }

    public void setValue(int value) {
        this.value = value;
        persistInt(this.value);
        notifyChanged();
    }

}
