/*
 * Wraps the root LinearLayout of the expandablelistpreference_empty_group_layout layout and
 * exposes no child views. Both inflate overloads end in bind, which rejects a null root and casts
 * any other root to LinearLayout.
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

public final class ExpandablelistpreferenceEmptyGroupLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ExpandablelistpreferenceEmptyGroupLayoutBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExpandablelistpreferenceEmptyGroupLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root receives no layout params from a parent container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExpandablelistpreferenceEmptyGroupLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.expandablelistpreference_empty_group_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExpandablelistpreferenceEmptyGroupLayoutBinding bind(@NonNull View rootView) {
    // A null root fails here with the message rootView, before the cast is reached.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ExpandablelistpreferenceEmptyGroupLayoutBinding((LinearLayout) rootView);
  }
}
