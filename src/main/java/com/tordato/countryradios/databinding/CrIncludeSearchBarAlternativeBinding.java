/*
 * Binds a search bar layout by finding its text field, back button and buttons wrapper by ID. The
 * root view is not stored, so getRoot() returns the wrapper's parent. bind() fails with the first
 * missing view's resource name.
 */
package com.tordato.countryradios.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import radio.serbia.R;

public final class CrIncludeSearchBarAlternativeBinding implements ViewBinding {

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final ImageButton ibBack;

  @NonNull
  public final FrameLayout searchButtonsWrapper;

  public CrIncludeSearchBarAlternativeBinding(@NonNull EditText etSearch, @NonNull ImageButton ibBack, @NonNull FrameLayout searchButtonsWrapper) {
    this.etSearch = etSearch;
    this.ibBack = ibBack;
    this.searchButtonsWrapper = searchButtonsWrapper;
  }

  @NonNull
  public static CrIncludeSearchBarAlternativeBinding bind(@NonNull View view) {
    String str;
    // i tracks the ID being searched for, so the exception names the first absent view; lookups
    // stop at that point.
    int i = R.id.etSearch;
    EditText editText = (EditText) ViewBindings.findChildViewById(view, i);
    if (editText != null) {
      i = R.id.ibBack;
      ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(view, i);
      if (imageButton != null) {
        i = R.id.search_buttons_wrapper;
        FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(view, i);
        if (frameLayout != null) {
          RelativeLayout relativeLayout = (RelativeLayout) view;
          return new CrIncludeSearchBarAlternativeBinding(editText, imageButton, frameLayout);
        }
      }
    }
    str = view.getResources().getResourceName(i);
    throw new NullPointerException("Missing required view with ID: ".concat(str));
  }

  // The root layout is not kept, so it is taken from the buttons wrapper's parent.
  @NonNull
  @Override
  public View getRoot() {
    // The result is the wrapper's direct parent, so it equals the bound view only when the wrapper
    // sits directly under it. If the wrapper has no parent, this returns null.
    return (View) searchButtonsWrapper.getParent();
  }
}
