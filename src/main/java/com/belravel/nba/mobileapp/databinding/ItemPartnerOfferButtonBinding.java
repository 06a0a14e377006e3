/*
 * Keeps a typed reference to the redemption button of the offer button layout, so callers reach it
 * without a view lookup; the constructor's other arguments go straight to ViewDataBinding.
 */
package com.belravel.nba.mobileapp.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/** Binding of item_partner_offer_button (normally generated): an offer's action button. */
public abstract class ItemPartnerOfferButtonBinding extends ViewDataBinding {
  @NonNull
  public final TextView partnerOfferRedemptionButton;

  protected ItemPartnerOfferButtonBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView partnerOfferRedemptionButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.partnerOfferRedemptionButton = partnerOfferRedemptionButton;
  }
}
