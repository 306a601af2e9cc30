/*
 * Wraps the native_ad layout. The inflate overloads build the view tree and pass it to bind, which
 * looks up eight required child views by id. bind stores them in public final fields and keeps the
 * ConstraintLayout root for getRoot. Because a binding is only built after every lookup succeeds,
 * callers never see a partly filled instance. A missing view ends in a NullPointerException that
 * names the first absent id.
 */
package com.garlano.itunerlib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garlano.itunerlib.R;

public final class NativeAdBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which narrows the ViewBinding return type to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout adIconContainer;

  @NonNull
  public final FrameLayout adMediaViewContainer;

  @NonNull
  public final ImageView appinstallAppIcon;

  @NonNull
  public final Button appinstallCallToAction;

  @NonNull
  public final TextView appinstallHeadline;

  @NonNull
  public final RelativeLayout imageContainer;

  @NonNull
  public final ImageView ivAdBadge;

  @NonNull
  public final FrameLayout loadingOverlay;

  private NativeAdBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout adIconContainer,
      @NonNull FrameLayout adMediaViewContainer, @NonNull ImageView appinstallAppIcon,
      @NonNull Button appinstallCallToAction, @NonNull TextView appinstallHeadline,
      @NonNull RelativeLayout imageContainer, @NonNull ImageView ivAdBadge,
      @NonNull FrameLayout loadingOverlay) {
    this.rootView = rootView;
    this.adIconContainer = adIconContainer;
    this.adMediaViewContainer = adMediaViewContainer;
    this.appinstallAppIcon = appinstallAppIcon;
    this.appinstallCallToAction = appinstallCallToAction;
    this.appinstallHeadline = appinstallHeadline;
    this.imageContainer = imageContainer;
    this.ivAdBadge = ivAdBadge;
    this.loadingOverlay = loadingOverlay;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeAdBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching, so the caller must add the root to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NativeAdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent lets the inflater build layout params from it, and false makes inflate return
    // the layout root rather than the parent. Attaching is then done by hand below.
    View root = inflater.inflate(R.layout.native_ad, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeAdBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // Any failed lookup breaks out of this labeled block. Control then falls to the error path
    // with id still holding the id that failed.
    missingId: {
      id = R.id.ad_icon_container;
      FrameLayout adIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (adIconContainer == null) {
        break missingId;
      }

      id = R.id.ad_media_view_container;
      FrameLayout adMediaViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (adMediaViewContainer == null) {
        break missingId;
      }

      id = R.id.appinstall_app_icon;
      ImageView appinstallAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (appinstallAppIcon == null) {
        break missingId;
      }

      id = R.id.appinstall_call_to_action;
      Button appinstallCallToAction = ViewBindings.findChildViewById(rootView, id);
      if (appinstallCallToAction == null) {
        break missingId;
      }

      id = R.id.appinstall_headline;
      TextView appinstallHeadline = ViewBindings.findChildViewById(rootView, id);
      if (appinstallHeadline == null) {
        break missingId;
      }

      id = R.id.image_container;
      RelativeLayout imageContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageContainer == null) {
        break missingId;
      }

      id = R.id.iv_ad_badge;
      ImageView ivAdBadge = ViewBindings.findChildViewById(rootView, id);
      if (ivAdBadge == null) {
        break missingId;
      }

      id = R.id.loading_overlay;
      FrameLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed. The cast requires the supplied root to be a
      // ConstraintLayout, or a ClassCastException is thrown.
      return new NativeAdBinding((ConstraintLayout) rootView, adIconContainer, adMediaViewContainer,
          appinstallAppIcon, appinstallCallToAction, appinstallHeadline, imageContainer, ivAdBadge,
          loadingOverlay);
    }
    // For example, if appinstall_call_to_action is absent, id still holds that id and
    // getResourceName returns it in package:id/appinstall_call_to_action form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
