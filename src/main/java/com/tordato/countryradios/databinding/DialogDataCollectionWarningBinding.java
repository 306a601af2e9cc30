/*
 * Groups a dialog's RelativeLayout root with its close and continue buttons and its text views. It
 * has no bind() or inflate(), so the constructor is the only way to build one.
 */
package com.tordato.countryradios.databinding;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DialogDataCollectionWarningBinding implements ViewBinding {

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final Button btnCloseRed;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final Button btnContinueAlt;

  @NonNull
  public final TextView message;

  /**
   * Unlike the other fields, the root is private and can be reached only through getRoot().
   */
  @NonNull
  private final RelativeLayout rootLayout;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  public DialogDataCollectionWarningBinding(@NonNull RelativeLayout rootLayout, @NonNull ImageButton btnClose, @NonNull Button btnCloseRed, @NonNull Button btnContinue, @NonNull Button btnContinueAlt, @NonNull TextView message, @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootLayout = rootLayout;
    this.btnClose = btnClose;
    this.btnCloseRed = btnCloseRed;
    this.btnContinue = btnContinue;
    this.btnContinueAlt = btnContinueAlt;
    this.message = message;
    this.subtitle = subtitle;
    this.title = title;
  }

  @NonNull
  @Override
  public RelativeLayout getRoot() {
    return rootLayout;
  }
}
