/*
 * Adds only a group array to ImageListPreference. The dialog passes it with the entries, values
 * and images to ExpandableListPreferenceAdapter.
 */
package com.garlano.ituner.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An image list preference whose entries are shown in groups.
 */
public class ExpandableListPreference extends ImageListPreference {

    /**
     * Null until setEntryGroups is called.
     */
    private CharSequence[] mEntryGroups;

    public ExpandableListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CharSequence[] getEntryGroups() {
        return mEntryGroups;
    }

    public void setEntryGroups(CharSequence[] entryGroups) {
        mEntryGroups = entryGroups;
    }
}
