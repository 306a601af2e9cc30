/*
 * Backs an expandable list for a preference dialog from four parallel arrays, indexed by entry:
 * labels, values, group names and image references. The constructor groups entries by group name
 * in order of first appearance, so positions in mGroups double as the SparseArray keys. Child rows
 * show a label checked when its value equals the selected value, plus an icon taken from a
 * drawable resource, a remote image loaded with Picasso, or the placeholder. A group named null or
 * empty gets a separate empty-header layout.
 */
package com.garlano.ituner.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.garlano.itunerlib.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ExpandableListPreferenceAdapter extends BaseExpandableListAdapter {
    private final Context mContext;
    private final List<CharSequence> mGroups;
    /**
     * Keyed by a group's index in mGroups; each list holds that group's children in entry order.
     */
    private final SparseArray<List<Child>> mGroupChildren;

    private final CharSequence[] mEntries;
    private final CharSequence[] mEntryValues;
    private final CharSequence[] mEntryGroups;
    private final CharSequence[] mEntryImages;

    private final CharSequence mSelectedValue;
    private final int mPlaceholderIcon;

    public ExpandableListPreferenceAdapter(final Context context, final CharSequence[] entries,
                                           final CharSequence[] entryValues, final CharSequence[] entryGroups, final CharSequence[] entryImages, final CharSequence selectedValue, final int placeholderIcon) {
        super();

        mContext = context;
        mGroups = new ArrayList<>();
        mGroupChildren = new SparseArray<>();

        mEntries = entries;
        mEntryValues = entryValues;
        mEntryGroups = entryGroups;
        mEntryImages = entryImages;

        // Every array must be at least as long as entries, or indexing throws here.
        for (int i = 0; i < entries.length; i++) {
            final Child child = new Child();
            child.mEntry = mEntries[i];
            child.mEntryValue = mEntryValues[i];
            child.mEntryImage = mEntryImages[i];

            final CharSequence entryGroup = mEntryGroups[i];
            // Group names are matched with equals, so repeated names merge. Example: groups [A, B,
            // A] give mGroups [A, B], and group 0 holds entries 0 and 2.
            if (!mGroups.contains(entryGroup)) {
                mGroups.add(entryGroup);
            }

            final int entryGroupIndex = mGroups.indexOf(entryGroup);
            List<ExpandableListPreferenceAdapter.Child> children = mGroupChildren
                    .get(entryGroupIndex);
            if (children == null) {
                children = new ArrayList<>();
            }
            if (!children.contains(child)) {
                children.add(child);
            }

            // Storing the list back is needed only when it was just created; re-putting an
            // existing list changes nothing.
            mGroupChildren.put(entryGroupIndex, children);
        }

        mSelectedValue = selectedValue;
        mPlaceholderIcon = placeholderIcon;
    }

    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        return mGroupChildren.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        // Ids are positions within a group, so they repeat across groups; hasStableIds accordingly
        // returns false.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View view,
                             final ViewGroup parent) {
        final ExpandableListPreferenceAdapter.Child child = (ExpandableListPreferenceAdapter.Child) getChild(groupPosition, childPosition);
        // A recycled row is reused as is; only a missing one is inflated.
        if (view == null) {
            final LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            view = layoutInflater.inflate(R.layout.customlistpreference_item, parent, false);
        }

        final CheckedTextView textView = view.findViewById(android.R.id.text1);
        if (child.mEntry != null && textView != null) {
            textView.setText(child.mEntry);
            textView.setChecked(child.mEntryValue.equals(mSelectedValue));
        }

        // Resolved on every bind; requireNonNull throws if mPlaceholderIcon does not resolve to a
        // drawable.
        Drawable placeholderDrawable = AppCompatResources.getDrawable(mContext, mPlaceholderIcon);
        Objects.requireNonNull(placeholderDrawable);

        final ImageView imageView = view.findViewById(R.id.iv_icon);
        if (child.mEntryImage != null && imageView != null) {
            // An empty image reference shows the placeholder. Otherwise the text is first looked
            // up as a resource name in the app package, and since no default type is passed it
            // must name the type itself; id 0 means no match, so the text is loaded as an image
            // URL with the placeholder shown while loading and on error.
            if (child.mEntryImage.equals("")) {
                imageView.setImageDrawable(placeholderDrawable);
            } else {
                int resourceId = mContext.getResources().getIdentifier(child.mEntryImage.toString(), null, mContext.getPackageName());
                if (resourceId != 0)
                    imageView.setImageDrawable(ContextCompat.getDrawable(mContext, resourceId));
                else
                    Picasso.get().load(child.mEntryImage.toString())
                            .placeholder(placeholderDrawable)
                            .error(placeholderDrawable)
                            .into(imageView);
            }
        }
        return view;
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        final List<ExpandableListPreferenceAdapter.Child> children = mGroupChildren.get(groupPosition);
        return children != null ? children.size() : 0;
    }

    @Override
    public Object getGroup(final int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public long getGroupId(final int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View view,
                             final ViewGroup parent) {
        final CharSequence group = (CharSequence) getGroup(groupPosition);
        // A fresh row is inflated on every call rather than reusing the given view, so a recycled
        // row built from the other layout never ends up under the wrong kind of group.
        final LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        if (group == null || group.equals("")) {
            view = layoutInflater.inflate(R.layout.expandablelistpreference_empty_group_layout,
                    parent, false);
        } else {
            view = layoutInflater.inflate(R.layout.expandablelistpreference_group_layout, parent,
                    false);
        }
        final TextView textView = view.findViewById(R.id.lblListHeader);
        if (textView != null) {
            textView.setText(group);
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        return true;
    }

    /**
     * One row's label, stored value and image reference, filled from the same index of each array.
     */
    public static class Child {
        public CharSequence mEntry;
        public CharSequence mEntryValue;
        public CharSequence mEntryImage;
    }
}
