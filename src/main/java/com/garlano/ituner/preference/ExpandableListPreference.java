package com.garlano.ituner.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

/**
 * A list preference whose entries are shown in groups, each entry with an image.
 */
public class ExpandableListPreference extends ListPreference {

    private CharSequence[] mEntryImages;
    private CharSequence[] mEntryGroups;

    public ExpandableListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CharSequence[] getEntryImages() {
        return mEntryImages;
    }

    public void setEntryImages(CharSequence[] entryImages) {
        mEntryImages = entryImages;
    }

    public CharSequence[] getEntryGroups() {
        return mEntryGroups;
    }

    public void setEntryGroups(CharSequence[] entryGroups) {
        mEntryGroups = entryGroups;
    }
}
