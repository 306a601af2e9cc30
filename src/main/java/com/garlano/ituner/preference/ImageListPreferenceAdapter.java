/*
 * An ArrayAdapter over the entry labels that also binds a check mark from the parallel values
 * array and an image from the parallel images array. Each row is recycled when possible. The image
 * is resolved as a drawable resource name first, then as a URL loaded by Picasso, with the station
 * placeholder shown for missing or failed images.
 */
package com.garlano.ituner.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.garlano.itunerlib.R;
import com.squareup.picasso.Picasso;

/**
 * Rows of an ImageListPreference: the entry, checked when its value is the selected one, and its
 * image (a drawable name, else a URL loaded by Picasso).
 */
public class ImageListPreferenceAdapter extends ArrayAdapter<CharSequence> {

    private final int mLayout;
    private final String mSelectedValue;
    private final CharSequence[] mImages;
    private final CharSequence[] mValues;

    public ImageListPreferenceAdapter(Context context, @LayoutRes int layout, String selectedValue,
                                      CharSequence[] entries, CharSequence[] images, CharSequence[] values) {
        // Entries are the adapter's items, so getCount and getItem follow the entries array.
        super(context, layout, entries);
        mLayout = layout;
        mSelectedValue = selectedValue;
        mImages = images;
        mValues = values;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        // Reuses the recycled row when there is one, so the text and image below are always
        // rebound.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(mLayout, parent, false);
        }
        CheckedTextView textView = view.findViewById(android.R.id.text1);
        if (textView != null) {
            textView.setText(getItem(position));
            // Values must be non-null and at least as long as the entries, because they are
            // indexed by the same position.
            textView.setChecked(mValues[position].toString().equals(mSelectedValue));
        }
        ImageView imageView = view.findViewById(R.id.iv_icon);
        // Images may be null or shorter than the entries; rows without one get the placeholder.
        CharSequence image = mImages != null && position < mImages.length ? mImages[position] : null;
        if (imageView != null) {
            // Loaded once per bound row and used as the empty, loading and error image.
            Drawable placeholder = AppCompatResources.getDrawable(getContext(), R.drawable.mytuner_vec_placeholder_stations);
            // For example, a name that exists as a drawable in this package gives a non-zero id.
            // Empty text, or a name with no matching drawable, gives 0.
            int resourceId = image == null || image.length() == 0 ? 0
                    : getContext().getResources().getIdentifier(image.toString(), "drawable", getContext().getPackageName());
            // A non-empty image that is not a drawable name falls through to the last branch and
            // is treated as a URL.
            if (resourceId != 0) {
                imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), resourceId));
            } else if (image == null || image.length() == 0) {
                imageView.setImageDrawable(placeholder);
            } else {
                Picasso.get().load(image.toString()).placeholder(placeholder).error(placeholder).into(imageView);
            }
        }
        return view;
    }
}
