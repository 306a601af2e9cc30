/*
 * Binds a sleep-timer dialog layout by finding a minutes label and a NumberPicker by ID under a
 * ConstraintLayout root. There is no inflate(), so the caller inflates the view and passes it to
 * bind().
 */
package com.tordato.countryradios.databinding;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import radio.serbia.R;

public final class PreferenceSleepTimerDialogBinding implements ViewBinding {

  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView minutesLabel;

  @NonNull
  public final NumberPicker number;

  public PreferenceSleepTimerDialogBinding(@NonNull ConstraintLayout rootView, @NonNull TextView minutesLabel, @NonNull NumberPicker number) {
    this.rootView = rootView;
    this.minutesLabel = minutesLabel;
    this.number = number;
  }

  @NonNull
  public static PreferenceSleepTimerDialogBinding bind(@NonNull View view) {
    String str;
    // The lookups run in order and stop at the first missing view, and i then holds that view's ID
    // for the exception message.
    int i = R.id.minutes_label;
    TextView textView = (TextView) ViewBindings.findChildViewById(view, i);
    if (textView != null) {
      i = R.id.number;
      NumberPicker numberPicker = (NumberPicker) ViewBindings.findChildViewById(view, i);
      if (numberPicker != null) {
        // The view passed in must itself be a ConstraintLayout, or this cast throws
        // ClassCastException.
        return new PreferenceSleepTimerDialogBinding((ConstraintLayout) view, textView, numberPicker);
      }
    }
    str = view.getResources().getResourceName(i);
    throw new NullPointerException("Missing required view with ID: ".concat(str));
  }
  

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
