/*
 * Binds a search bar placeholder, checking that its text view, search button and buttons wrapper
 * exist by ID. Only the RelativeLayout root and the wrapper are kept as fields.
 */
package com.tordato.countryradios.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import radio.serbia.R;

public final class CrIncludeSearchBarPlaceholderAlternativeBinding implements ViewBinding {

  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final FrameLayout searchButtonsWrapper;

  public CrIncludeSearchBarPlaceholderAlternativeBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout searchButtonsWrapper) {
    this.rootView = rootView;
    this.searchButtonsWrapper = searchButtonsWrapper;
  }

  @NonNull
  public static CrIncludeSearchBarPlaceholderAlternativeBinding bind(@NonNull View view) {
    String str;
    // et_search and ib_search must be present for bind() to succeed, even though neither is kept.
    int i = R.id.et_search;
    TextView textView = (TextView) ViewBindings.findChildViewById(view, i);
    if (textView != null) {
      i = R.id.ib_search;
      ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(view, i);
      if (imageButton != null) {
        i = R.id.search_buttons_wrapper;
        FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(view, i);
        if (frameLayout != null) {
          // The bound view is cast to RelativeLayout, so any other root type throws
          // ClassCastException.
          return new CrIncludeSearchBarPlaceholderAlternativeBinding(((RelativeLayout) view), frameLayout);
        }
      }
    }
    str = view.getResources().getResourceName(i);
    throw new NullPointerException("Missing required view with ID: ".concat(str));
  }
  

  @NonNull
  @Override
  public RelativeLayout getRoot() {
    // This returns the view that was passed to bind() or to the constructor.
    return rootView;
  }
}
