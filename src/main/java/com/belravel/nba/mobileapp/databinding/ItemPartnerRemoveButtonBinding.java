/*
 * Typed reference to the remove button of the offer layout, kept as a plain View; the
 * constructor's other arguments pass straight to ViewDataBinding.
 */
package com.belravel.nba.mobileapp.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/** Binding of item_partner_remove_button (normally generated): the offer's remove button. */
public abstract class ItemPartnerRemoveButtonBinding extends ViewDataBinding {
  @NonNull
  public final View partnerOfferRemoveButton;

  protected ItemPartnerRemoveButtonBinding(Object _bindingComponent, View _root, int _localFieldCount, View partnerOfferRemoveButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.partnerOfferRemoveButton = partnerOfferRemoveButton;
  }
}
