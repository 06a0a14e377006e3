/*
 * Binds the views of the sso_landing_activity layout to typed final fields, so callers reach each
 * child without their own lookups. Both inflate methods build the view tree and pass its root to
 * bind. bind looks up each required child by id and wraps the alert view in its own nested
 * binding. It builds the instance only when every child is found, and getRoot then hands back the
 * root it was given.
 */
package com.belravel.nba.mobileapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belravel.common.android.ui.fonts.FontTextView;
import com.belravel.nba.mobile.home.cards.pager.PageControl;
import com.belravel.nba.mobileapp.R;

@SuppressWarnings("ALL")
public final class SsoLandingActivityBinding implements ViewBinding {
  /**
   * The view given to bind, returned by getRoot; bind casts it, so it must be a FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * A nested binding rather than a View: the alert's own children are resolved by
   * PopoverAlertViewBinding.bind.
   */
  @NonNull
  public final PopoverAlertViewBinding amexAlertView;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final LinearLayout buttonFrame;

  @NonNull
  public final FrameLayout dashboardCarouselFrame;

  @NonNull
  public final FontTextView description;

  @NonNull
  public final PageControl detailPageIndicator;

  @NonNull
  public final ImageView foregroundImage;

  @NonNull
  public final LinearLayout loyaltyLandingRootFrame;

  @NonNull
  public final FontTextView pageTitle;

  @NonNull
  public final FrameLayout placeHolder;

  /**
   * Private, so only bind creates instances, and it does so only after every lookup has returned
   * non-null.
   */
  private SsoLandingActivityBinding(@NonNull FrameLayout rootView,
      @NonNull PopoverAlertViewBinding amexAlertView, @NonNull ImageView backgroundImage,
      @NonNull LinearLayout buttonFrame, @NonNull FrameLayout dashboardCarouselFrame,
      @NonNull FontTextView description, @NonNull PageControl detailPageIndicator,
      @NonNull ImageView foregroundImage, @NonNull LinearLayout loyaltyLandingRootFrame,
      @NonNull FontTextView pageTitle, @NonNull FrameLayout placeHolder) {
    this.rootView = rootView;
    this.amexAlertView = amexAlertView;
    this.backgroundImage = backgroundImage;
    this.buttonFrame = buttonFrame;
    this.dashboardCarouselFrame = dashboardCarouselFrame;
    this.description = description;
    this.detailPageIndicator = detailPageIndicator;
    this.foregroundImage = foregroundImage;
    this.loyaltyLandingRootFrame = loyaltyLandingRootFrame;
    this.pageTitle = pageTitle;
    this.placeHolder = placeHolder;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SsoLandingActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout params built from its XML attributes, so whoever adds
    // it to a container must supply them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SsoLandingActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so that inflate returns the new root itself rather than the parent; the parent,
    // when given, is still used to build the root's layout params.
    View root = inflater.inflate(R.layout.sso_landing_activity, parent, false);
    // A true flag needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SsoLandingActivityBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with the id of the view that was not found.
    int id;
    // Each step sets id before its lookup, so a break leaves id holding the one that failed; the
    // fixed order means the first missing child in this list is the one reported.
    missingId: {
      id = R.id.amex_alert_view;
      View amexAlertView = ViewBindings.findChildViewById(rootView, id);
      if (amexAlertView == null) {
        break missingId;
      }
      // Runs before the later lookups, so if the alert view lacks its own children, this nested
      // bind fails first.
      PopoverAlertViewBinding binding_amexAlertView = PopoverAlertViewBinding.bind(amexAlertView);

      id = R.id.background_image;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.button_frame;
      LinearLayout buttonFrame = ViewBindings.findChildViewById(rootView, id);
      if (buttonFrame == null) {
        break missingId;
      }

      id = R.id.dashboard_carousel_frame;
      FrameLayout dashboardCarouselFrame = ViewBindings.findChildViewById(rootView, id);
      if (dashboardCarouselFrame == null) {
        break missingId;
      }

      id = R.id.description;
      FontTextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.detail_page_indicator;
      PageControl detailPageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (detailPageIndicator == null) {
        break missingId;
      }

      id = R.id.foreground_image;
      ImageView foregroundImage = ViewBindings.findChildViewById(rootView, id);
      if (foregroundImage == null) {
        break missingId;
      }

      id = R.id.loyalty_landing_root_frame;
      LinearLayout loyaltyLandingRootFrame = ViewBindings.findChildViewById(rootView, id);
      if (loyaltyLandingRootFrame == null) {
        break missingId;
      }

      id = R.id.page_title;
      FontTextView pageTitle = ViewBindings.findChildViewById(rootView, id);
      if (pageTitle == null) {
        break missingId;
      }

      id = R.id.place_holder;
      FrameLayout placeHolder = ViewBindings.findChildViewById(rootView, id);
      if (placeHolder == null) {
        break missingId;
      }

      // The cast happens only after all lookups pass; a root of another type fails here with
      // ClassCastException.
      return new SsoLandingActivityBinding((FrameLayout) rootView, binding_amexAlertView,
          backgroundImage, buttonFrame, dashboardCarouselFrame, description, detailPageIndicator,
          foregroundImage, loyaltyLandingRootFrame, pageTitle, placeHolder);
    }
    // Reached only through a break; getResourceName turns the int id into its full name, e.g. a
    // missing title yields a name ending in "id/page_title".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
