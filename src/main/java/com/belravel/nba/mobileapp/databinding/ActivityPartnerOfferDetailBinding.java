/*
 * Declares the view fields and the offer variable of the partner offer detail layout. The Impl
 * subclass maps the inflated views into these fields and turns setOffer into text bindings. The
 * four public views are the id-mapped ones that the activity fills itself, and mOffer is the one
 * bindable variable.
 */
package com.belravel.nba.mobileapp.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.belravel.nba.mobile.partners.data.PartnerOffer;

/** Binding of activity_partner_offer_detail (normally generated): the offer detail screen. */
public abstract class ActivityPartnerOfferDetailBinding extends ViewDataBinding {
  @NonNull
  public final ImageView partnerLogo;
  @NonNull
  public final LinearLayout partnerOfferButtonContainer;
  @NonNull
  public final TextView partnerOfferExpiration;
  @NonNull
  public final ImageView partnerPromoImage;

  @Bindable
  protected PartnerOffer mOffer;

  /**
   * _localFieldCount is the number of observed fields; the Impl passes 0 because it observes none.
   */
  protected ActivityPartnerOfferDetailBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView partnerLogo,
      LinearLayout partnerOfferButtonContainer, TextView partnerOfferExpiration, ImageView partnerPromoImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.partnerLogo = partnerLogo;
    this.partnerOfferButtonContainer = partnerOfferButtonContainer;
    this.partnerOfferExpiration = partnerOfferExpiration;
    this.partnerPromoImage = partnerPromoImage;
  }

  public abstract void setOffer(@Nullable PartnerOffer offer);
}
