/*
 * Holds typed references to the views of the activity_alarm layout: a FrameLayout root, three
 * buttons, an icon inside a RoundedCornersRelative wrapper, a blurred background image and two
 * text views. inflate builds the layout and hands the root to bind. bind looks up each view by id
 * in a fixed order and builds the object only when every one is found. A missing view stops the
 * lookup and is reported by resource name in a NullPointerException.
 */
package com.garlano.itunerlib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garlano.ituner.ui.view.RoundedCornersRelative;
import com.garlano.itunerlib.R;

public final class ActivityAlarmBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnDismissAlarm;

  @NonNull
  public final Button btnKeepPlaying;

  @NonNull
  public final Button btnSnoozeAlarm;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final RoundedCornersRelative ivIconWrapper;

  @NonNull
  public final ImageView ivSpBlurredBg;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so instances come only from bind after every view has been found.
   */
  private ActivityAlarmBinding(@NonNull FrameLayout rootView, @NonNull Button btnDismissAlarm,
      @NonNull Button btnKeepPlaying, @NonNull Button btnSnoozeAlarm, @NonNull ImageView ivIcon,
      @NonNull RoundedCornersRelative ivIconWrapper, @NonNull ImageView ivSpBlurredBg,
      @NonNull TextView tvSubtitle, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnDismissAlarm = btnDismissAlarm;
    this.btnKeepPlaying = btnKeepPlaying;
    this.btnSnoozeAlarm = btnSnoozeAlarm;
    this.ivIcon = ivIcon;
    this.ivIconWrapper = ivIconWrapper;
    this.ivSpBlurredBg = ivSpBlurredBg;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAlarmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAlarmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attachToRoot false even when attaching, so the returned root is
    // the layout's own view and not the parent. A given parent still supplies layout params, and
    // addView attaches the view afterwards; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_alarm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAlarmBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // Lookups run in a fixed order from btn_dismiss_alarm to tv_title, so when several views are
    // absent only the first one is named.
    missingId: {
      id = R.id.btn_dismiss_alarm;
      Button btnDismissAlarm = ViewBindings.findChildViewById(rootView, id);
      if (btnDismissAlarm == null) {
        break missingId;
      }

      id = R.id.btn_keep_playing;
      Button btnKeepPlaying = ViewBindings.findChildViewById(rootView, id);
      if (btnKeepPlaying == null) {
        break missingId;
      }

      id = R.id.btn_snooze_alarm;
      Button btnSnoozeAlarm = ViewBindings.findChildViewById(rootView, id);
      if (btnSnoozeAlarm == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.iv_icon_wrapper;
      // findChildViewById's generic result is unchecked, so a view of another type at this id
      // fails with a ClassCastException at this assignment rather than returning null.
      RoundedCornersRelative ivIconWrapper = ViewBindings.findChildViewById(rootView, id);
      if (ivIconWrapper == null) {
        break missingId;
      }

      id = R.id.iv_sp_blurred_bg;
      ImageView ivSpBlurredBg = ViewBindings.findChildViewById(rootView, id);
      if (ivSpBlurredBg == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the root of activity_alarm to be a FrameLayout.
      return new ActivityAlarmBinding((FrameLayout) rootView, btnDismissAlarm, btnKeepPlaying,
          btnSnoozeAlarm, ivIcon, ivIconWrapper, ivSpBlurredBg, tvSubtitle, tvTitle);
    }
    // getResourceName gives the package:type/name form of the id that broke out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
