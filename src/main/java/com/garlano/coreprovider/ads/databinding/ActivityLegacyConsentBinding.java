/*
 * Binds the activity_legacy_consent layout to typed fields. Either inflate overload builds the
 * view tree from the layout resource and hands its root to bind. bind looks up ten required child
 * views by id and passes them, with the root, to the private constructor. A binding therefore
 * exists only when every view was found; otherwise bind throws a NullPointerException naming the
 * first missing id.
 */
package com.garlano.coreprovider.ads.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garlano.coreprovider.ads.R;

public final class ActivityLegacyConsentBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; bind casts the view it receives to
   * FrameLayout, so the layout's root must be that type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnConsentNo;

  @NonNull
  public final Button btnConsentYes;

  @NonNull
  public final LinearLayout crConsentButtonsContainer;

  @NonNull
  public final LinearLayout crConsentLayout;

  @NonNull
  public final ProgressBar pbConsentLoading;

  @NonNull
  public final TextView tvMessageFirst;

  @NonNull
  public final TextView tvMessageLink;

  @NonNull
  public final TextView tvMessageSecond;

  @NonNull
  public final TextView tvMessageThird;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so instances come only from bind, after each view has been checked non-null; the
   * constructor itself stores the references without checking them.
   */
  private ActivityLegacyConsentBinding(@NonNull FrameLayout rootView, @NonNull Button btnConsentNo,
      @NonNull Button btnConsentYes, @NonNull LinearLayout crConsentButtonsContainer,
      @NonNull LinearLayout crConsentLayout, @NonNull ProgressBar pbConsentLoading,
      @NonNull TextView tvMessageFirst, @NonNull TextView tvMessageLink,
      @NonNull TextView tvMessageSecond, @NonNull TextView tvMessageThird, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnConsentNo = btnConsentNo;
    this.btnConsentYes = btnConsentYes;
    this.crConsentButtonsContainer = crConsentButtonsContainer;
    this.crConsentLayout = crConsentLayout;
    this.pbConsentLoading = pbConsentLoading;
    this.tvMessageFirst = tvMessageFirst;
    this.tvMessageLink = tvMessageLink;
    this.tvMessageSecond = tvMessageSecond;
    this.tvMessageThird = tvMessageThird;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static ActivityLegacyConsentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLegacyConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; the parent still supplies layout parameters, and the root
    // is added by hand below so that bind receives the layout's own root rather than the parent
    // that an attaching inflate would return.
    View root = inflater.inflate(R.layout.activity_legacy_consent, parent, false);
    // If attachToParent is true while parent is null, addView is called on null and throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLegacyConsentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block to the throw below; lookups run in field order and
    // stop at the first failure, so if both buttons are absent the message names btn_consent_no
    // only.
    missingId: {
      id = R.id.btn_consent_no;
      // findChildViewById searches the views below rootView, so the root's own id is not matched
      // here.
      Button btnConsentNo = ViewBindings.findChildViewById(rootView, id);
      if (btnConsentNo == null) {
        break missingId;
      }

      id = R.id.btn_consent_yes;
      Button btnConsentYes = ViewBindings.findChildViewById(rootView, id);
      if (btnConsentYes == null) {
        break missingId;
      }

      id = R.id.cr_consent_buttons_container;
      LinearLayout crConsentButtonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (crConsentButtonsContainer == null) {
        break missingId;
      }

      id = R.id.cr_consent_layout;
      LinearLayout crConsentLayout = ViewBindings.findChildViewById(rootView, id);
      if (crConsentLayout == null) {
        break missingId;
      }

      id = R.id.pb_consent_loading;
      ProgressBar pbConsentLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbConsentLoading == null) {
        break missingId;
      }

      id = R.id.tv_message_first;
      TextView tvMessageFirst = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageFirst == null) {
        break missingId;
      }

      id = R.id.tv_message_link;
      TextView tvMessageLink = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageLink == null) {
        break missingId;
      }

      id = R.id.tv_message_second;
      TextView tvMessageSecond = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageSecond == null) {
        break missingId;
      }

      id = R.id.tv_message_third;
      TextView tvMessageThird = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageThird == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the view passed to bind is not a FrameLayout.
      return new ActivityLegacyConsentBinding((FrameLayout) rootView, btnConsentNo, btnConsentYes,
          crConsentButtonsContainer, crConsentLayout, pbConsentLoading, tvMessageFirst,
          tvMessageLink, tvMessageSecond, tvMessageThird, tvTitle);
    }
    // Reached only through a break, so id still holds the lookup that failed; getResourceName
    // turns it into the full resource name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
