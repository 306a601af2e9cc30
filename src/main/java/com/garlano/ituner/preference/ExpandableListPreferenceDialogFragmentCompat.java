/*
 * Builds the dialog view from its binding. When the dialog is bound, it feeds the preference's
 * entries, values, groups, images and current value to an adapter and expands every group. A
 * tapped child is offered to the change listener and is stored only if the listener accepts it.
 * The dialog closes after any tap, so onDialogClosed has nothing left to do.
 */
package com.garlano.ituner.preference;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.garlano.itunerlib.databinding.ExpandablelistpreferenceLayoutBinding;

/**
 * Shows an ExpandableListPreference as its groups, all expanded; tapping an entry stores its value
 * and closes the dialog.
 */
public class ExpandableListPreferenceDialogFragmentCompat extends PreferenceDialogFragmentCompat {

    private static final String ARG_PLACEHOLDER = "placeholder";

    /**
     * ARG_KEY comes from the base class, which uses it to find the preference. The placeholder
     * drawable id travels in the same arguments so it is still there when the fragment is
     * recreated.
     */
    public static ExpandableListPreferenceDialogFragmentCompat newInstance(String key, @DrawableRes int placeholder) {
        ExpandableListPreferenceDialogFragmentCompat fragment = new ExpandableListPreferenceDialogFragmentCompat();
        Bundle b = new Bundle(2);
        b.putString(ARG_KEY, key);
        b.putInt(ARG_PLACEHOLDER, placeholder);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected View onCreateDialogView(Context context) {
        return ExpandablelistpreferenceLayoutBinding.inflate(LayoutInflater.from(context)).getRoot();
    }

    @Override
    protected void onBindDialogView(@NonNull View view) {
        super.onBindDialogView(view);
        // The key must name an ExpandableListPreference; any other preference throws
        // ClassCastException here.
        ExpandableListPreference preference = (ExpandableListPreference) getPreference();
        ExpandablelistpreferenceLayoutBinding binding = ExpandablelistpreferenceLayoutBinding.bind(view);
        ExpandableListPreferenceAdapter adapter = new ExpandableListPreferenceAdapter(requireContext(),
                preference.getEntries(), preference.getEntryValues(), preference.getEntryGroups(),
                preference.getEntryImages(), preference.getValue(), requireArguments().getInt(ARG_PLACEHOLDER));
        binding.lvExp.setAdapter(adapter);
        // Every group starts expanded, so all entries are visible without tapping headers.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            binding.lvExp.expandGroup(i);
        }
        binding.lvExp.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            ExpandableListPreferenceAdapter.Child child =
                    (ExpandableListPreferenceAdapter.Child) adapter.getChild(groupPosition, childPosition);
            String value = child.mEntryValue.toString();
            // If the change listener rejects the value, nothing is stored, but the dialog still
            // closes.
            if (preference.callChangeListener(value)) {
                preference.setValue(value);
            }
            dismiss();
            // Returning true marks the click as handled.
            return true;
        });
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        /* The value is stored when an entry is tapped. */
    }
}
