/*
 * Holds typed references to a RelativeLayout root and its loading bar, list and empty-state text.
 * inflate() inflates cr_fragment_home_tab_item and passes the result to bind(), which finds each
 * child by ID. Because bind() is private, inflate() or the constructor are the only ways to build
 * one.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import radio.serbia.R;

public final class CrFragmentHomeTabItemBinding
  implements ViewBinding
{

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView tvEmpty;

  public CrFragmentHomeTabItemBinding(@NonNull RelativeLayout rootView, @NonNull ProgressBar pbLoading, @NonNull RecyclerView rvList, @NonNull TextView tvEmpty)
  {
    this.rootView = rootView;
    this.pbLoading = pbLoading;
    this.rvList = rvList;
    this.tvEmpty = tvEmpty;
  }

  @NonNull
  private static CrFragmentHomeTabItemBinding bind(@NonNull View view)
  {
    // i is reassigned before each lookup, so when a lookup fails i still holds the missing ID, and
    // the exception names it; with rv_list absent, the message carries rv_list's resource name and
    // tv_empty is never searched.
    int i = R.id.pb_loading;
    ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, i);
    if (progressBar != null) {
      i = R.id.rv_list;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, i);
      if (recyclerView != null) {
        i = R.id.tv_empty;
        TextView textView = (TextView) ViewBindings.findChildViewById(view, i);
        if (textView != null) {
          // The bound view itself must be a RelativeLayout, or this cast throws
          // ClassCastException.
          return new CrFragmentHomeTabItemBinding((RelativeLayout) view, progressBar, recyclerView, textView);
        }
      }
    }
    throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
  }

  @NonNull
  public static CrFragmentHomeTabItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent)
  {
    // With attachToRoot false, parent only supplies layout parameters, and the caller must add
    // getRoot() to a container itself.
    View v = inflater.inflate(R.layout.cr_fragment_home_tab_item, parent, false);
    return bind(v);
  }

  @NonNull
  @Override
  public RelativeLayout getRoot()
  {
    return rootView;
  }
}
