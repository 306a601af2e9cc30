/*
 * Wraps the native_ad_ids layout, which adds advertiser, body, price and star rating views to the
 * icon, media, headline, call-to-action and overlay views. inflate creates the tree and bind finds
 * ten required children by id, exposing each as a public final field beside the LinearLayout root.
 * Lookups run in a fixed order and stop at the first miss. That miss raises a NullPointerException
 * carrying the resource name, so a binding exists only when the layout contains every expected
 * view.
 */
package com.garlano.itunerlib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garlano.itunerlib.R;

public final class NativeAdIdsBinding implements ViewBinding {
  /**
   * Private so the root is reached only through getRoot, typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout adIconContainer;

  @NonNull
  public final FrameLayout adMediaViewContainer;

  @NonNull
  public final TextView appinstallAdvertiser;

  @NonNull
  public final ImageView appinstallAppIcon;

  @NonNull
  public final TextView appinstallBody;

  @NonNull
  public final Button appinstallCallToAction;

  @NonNull
  public final TextView appinstallHeadline;

  @NonNull
  public final TextView appinstallPrice;

  @NonNull
  public final RatingBar appinstallStars;

  @NonNull
  public final FrameLayout loadingOverlay;

  private NativeAdIdsBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout adIconContainer,
      @NonNull FrameLayout adMediaViewContainer, @NonNull TextView appinstallAdvertiser,
      @NonNull ImageView appinstallAppIcon, @NonNull TextView appinstallBody,
      @NonNull Button appinstallCallToAction, @NonNull TextView appinstallHeadline,
      @NonNull TextView appinstallPrice, @NonNull RatingBar appinstallStars,
      @NonNull FrameLayout loadingOverlay) {
    this.rootView = rootView;
    this.adIconContainer = adIconContainer;
    this.adMediaViewContainer = adMediaViewContainer;
    this.appinstallAdvertiser = appinstallAdvertiser;
    this.appinstallAppIcon = appinstallAppIcon;
    this.appinstallBody = appinstallBody;
    this.appinstallCallToAction = appinstallCallToAction;
    this.appinstallHeadline = appinstallHeadline;
    this.appinstallPrice = appinstallPrice;
    this.appinstallStars = appinstallStars;
    this.loadingOverlay = loadingOverlay;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeAdIdsBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attaching; placing the returned root is left to the
    // caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NativeAdIdsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Keeping attach false means inflate hands back
    // the inflated root, which bind needs, instead of the parent.
    View root = inflater.inflate(R.layout.native_ad_ids, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeAdIdsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // Breaking out of this block skips the constructor and leaves id set to the lookup that
    // returned null.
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

      id = R.id.appinstall_advertiser;
      TextView appinstallAdvertiser = ViewBindings.findChildViewById(rootView, id);
      if (appinstallAdvertiser == null) {
        break missingId;
      }

      id = R.id.appinstall_app_icon;
      ImageView appinstallAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (appinstallAppIcon == null) {
        break missingId;
      }

      id = R.id.appinstall_body;
      TextView appinstallBody = ViewBindings.findChildViewById(rootView, id);
      if (appinstallBody == null) {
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

      id = R.id.appinstall_price;
      TextView appinstallPrice = ViewBindings.findChildViewById(rootView, id);
      if (appinstallPrice == null) {
        break missingId;
      }

      id = R.id.appinstall_stars;
      // RatingBar is located like the other views. A view with this id but another type in the
      // layout would fail the implicit cast rather than the null check.
      RatingBar appinstallStars = ViewBindings.findChildViewById(rootView, id);
      if (appinstallStars == null) {
        break missingId;
      }

      id = R.id.loading_overlay;
      FrameLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }

      // Every lookup has succeeded at this point. The root must actually be a LinearLayout for the
      // cast to work.
      return new NativeAdIdsBinding((LinearLayout) rootView, adIconContainer, adMediaViewContainer,
          appinstallAdvertiser, appinstallAppIcon, appinstallBody, appinstallCallToAction,
          appinstallHeadline, appinstallPrice, appinstallStars, loadingOverlay);
    }
    // Only the first gap is reported. If appinstall_price is missing, the stars and overlay
    // lookups never run, and the message names appinstall_price in package:id/appinstall_price
    // form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
