/*
 * Holds a region row's root and its two text views, either binding an existing view or inflating
 * the row layout and binding that.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import radio.serbia.R;

/**
 * View binding for a region row: its name and its station count.
 */
public final class CrRegionsItemAlternativeBinding implements ViewBinding {

  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView regionTitle;

  @NonNull
  public final TextView regionStationsCount;

  public CrRegionsItemAlternativeBinding(@NonNull LinearLayout rootView, @NonNull TextView regionTitle, @NonNull TextView regionStationsCount) {
    this.rootView = rootView;
    this.regionTitle = regionTitle;
    this.regionStationsCount = regionStationsCount;
  }

  @NonNull
  public static CrRegionsItemAlternativeBinding bind(@NonNull View view) {
    // i keeps the id of the last lookup, so the exception names the missing view: with the title
    // present and the count absent, it names region_stations_count.
    int i = R.id.region_title;
    TextView title = ViewBindings.findChildViewById(view, i);
    if (title != null) {
      i = R.id.region_stations_count;
      TextView count = ViewBindings.findChildViewById(view, i);
      if (count != null) {
        // The root is cast to LinearLayout; a root of any other type throws ClassCastException.
        return new CrRegionsItemAlternativeBinding((LinearLayout) view, title, count);
      }
    }
    throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
  }

  @NonNull
  public static CrRegionsItemAlternativeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind sees the row's own root; attaching is then done by hand,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.cr_regions_item_alternative, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
