/*
 * Holds the time in memory as text and writes it to the preferences through setTime. When the
 * preference is attached, it reads the persisted value, using the XML default only when nothing is
 * stored. Static helpers split the text back into hour and minute for the picker dialog.
 */
package com.garlano.ituner.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

/**
 * A time of day, stored as "HH:mm" (default "00:00").
 */
public class TimePreference extends DialogPreference {

    public static final String DEFAULT_TIME = "00:00";

    private String time = DEFAULT_TIME;

    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * For example, "07:30" gives 7. Text that is not a number before the colon throws
     * NumberFormatException.
     */
    public static int getHour(String time) {
        return Integer.parseInt(time.split(":")[0]);
    }

    public static int getMinute(String time) {
        // Needs a colon; "07" alone throws ArrayIndexOutOfBoundsException.
        return Integer.parseInt(time.split(":")[1]);
    }

    public String getTime() {
        return time;
    }

    public void setTime(int hour, int minute) {
        // Locale.US keeps the digits ASCII and zero-padded, so (7, 5) becomes "07:05".
        time = String.format(java.util.Locale.US, "%02d:%02d", hour, minute);
        persistString(time);
        // Refreshes how the preference is shown after the new value is saved.
        notifyChanged();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        String value = a.getString(index);
        return value != null ? value : DEFAULT_TIME;
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // A persisted string wins over the default.
        time = getPersistedString(defaultValue != null ? defaultValue.toString() : DEFAULT_TIME);
    }
}
