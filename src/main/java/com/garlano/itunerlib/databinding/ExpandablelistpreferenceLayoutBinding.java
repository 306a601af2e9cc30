/*
 * Gives typed access to the expandablelistpreference_layout layout, whose LinearLayout root holds
 * an ExpandableListView. inflate creates the layout and calls bind. bind finds the list by id and
 * wraps the root and list together, or throws a NullPointerException with the id's resource name
 * if the list is not there.
 */
package com.garlano.itunerlib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garlano.itunerlib.R;

public final class ExpandablelistpreferenceLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Non-null on every instance, since the constructor runs only after the lookup succeeds.
   */
  @NonNull
  public final ExpandableListView lvExp;

  private ExpandablelistpreferenceLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ExpandableListView lvExp) {
    this.rootView = rootView;
    this.lvExp = lvExp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExpandablelistpreferenceLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExpandablelistpreferenceLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with the parent only for layout params and attaches separately, so bind always
    // receives the layout's own root.
    View root = inflater.inflate(R.layout.expandablelistpreference_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExpandablelistpreferenceLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.lvExp;
      ExpandableListView lvExp = ViewBindings.findChildViewById(rootView, id);
      if (lvExp == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast, and the view at lvExp must be an
      // ExpandableListView or the typed lookup above fails at its assignment.
      return new ExpandablelistpreferenceLayoutBinding((LinearLayout) rootView, lvExp);
    }
    // Reached only through the break, so id holds R.id.lvExp here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
