/*
 * Shows an ImageListPreference as a list dialog whose rows come from ImageListPreferenceAdapter.
 * newInstance stores the preference key in the arguments, which the base class uses to find the
 * preference. A tapped row's value goes to the preference's change listener and is stored only
 * when that listener accepts it; onDialogClosed is empty, so closing the dialog saves nothing
 * more.
 */
package com.garlano.ituner.preference;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.garlano.itunerlib.R;

public class ImageListPreferenceDialogFragmentCompat extends PreferenceDialogFragmentCompat {

    public ImageListPreferenceDialogFragmentCompat() {
    }

    public static ImageListPreferenceDialogFragmentCompat newInstance(String key) {
        final ImageListPreferenceDialogFragmentCompat
                fragment = new ImageListPreferenceDialogFragmentCompat();
        final Bundle b = new Bundle(1);
        b.putString(ARG_KEY, key);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        ImageListPreference preference = (ImageListPreference)this.getPreference();
        CharSequence[] entries = preference.getEntries();
        CharSequence[] entryValues = preference.getEntryValues();
        CharSequence[] entryImages = preference.getEntryImages();

        // Read directly from shared preferences under the preference key, with "0" when nothing is
        // stored; rows whose value equals it are shown checked.
        String selectedValue = preference.getSharedPreferences().getString(preference.getKey(), "0");

        ImageListPreferenceAdapter adapter = new ImageListPreferenceAdapter(this.getContext(), R.layout.customlistpreference_item, selectedValue, entries, entryImages, entryValues);
        // The adapter and click listener are set on the builder, so the base class then builds the
        // dialog around this list.
        builder.setAdapter(adapter, this);
        super.onPrepareDialogBuilder(builder);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        // A tapped row (which >= 0) stores its value; the list dialog then closes itself.
        ImageListPreference preference = (ImageListPreference) getPreference();
        // Negative values of which come from dialog buttons rather than rows, so they are skipped;
        // setValue runs only when callChangeListener returns true.
        if (which >= 0 && preference.callChangeListener(preference.getEntryValues()[which].toString())) {
            preference.setValue(preference.getEntryValues()[which].toString());
        }
    }

    @Override
    public void onDialogClosed(boolean b) {
        /* EMPTY */
    }
}
