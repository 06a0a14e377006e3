/*
 * Exposes the single TextView of the locations button layout as a public field, which the Impl
 * subclass fills from the mapped root.
 */
package com.belravel.nba.mobileapp.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/** Binding of item_partner_locations_button (normally generated): the offer's locations button. */
public abstract class ItemPartnerLocationsButtonBinding extends ViewDataBinding {
  @NonNull
  public final TextView partnerOfferRedemptionButton;

  /**
   * The view passed here is the layout root itself, so this field and the binding's root are the
   * same view.
   */
  protected ItemPartnerLocationsButtonBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView partnerOfferRedemptionButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.partnerOfferRedemptionButton = partnerOfferRedemptionButton;
  }
}
