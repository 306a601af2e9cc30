/*
 * Binding for the customlistpreference_section_header layout, which exposes only its LinearLayout
 * root and no child views. inflate builds the layout and passes the root to bind, which checks it
 * for null and wraps it.
 */
package com.garlano.itunerlib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garlano.itunerlib.R;

public final class CustomlistpreferenceSectionHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private CustomlistpreferenceSectionHeaderBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomlistpreferenceSectionHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomlistpreferenceSectionHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately with addView, so the returned root stays the header's own
    // LinearLayout; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.customlistpreference_section_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomlistpreferenceSectionHeaderBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookups are needed here; the cast only requires the layout root to be a
    // LinearLayout.
    return new CustomlistpreferenceSectionHeaderBinding((LinearLayout) rootView);
  }
}
