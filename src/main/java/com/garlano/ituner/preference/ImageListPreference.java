/*
 * Adds an image array to ListPreference. ImageListPreferenceAdapter reads it by entry position.
 */
package com.garlano.ituner.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

/**
 * A list preference whose entries each have an image (a drawable name or a URL).
 */
public class ImageListPreference extends ListPreference {

    /**
     * Null until setEntryImages is called; the adapter copes with null or a short array.
     */
    private CharSequence[] mEntryImages;

    public ImageListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CharSequence[] getEntryImages() {
        return mEntryImages;
    }

    public void setEntryImages(CharSequence[] entryImages) {
        mEntryImages = entryImages;
    }
}
