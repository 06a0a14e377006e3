/*
 * Typed access to the views of one row in the partner offers list: the text views partnerName,
 * partnerDiscount and partnerOfferExpiration and the images partnerLogo and imageView4. Each is
 * final and supplied by the constructor. The row's offer is set through the abstract setOffer.
 */
package com.belravel.nba.mobileapp.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.belravel.nba.mobile.partners.data.PartnerOffer;

/** Binding of item_partners_list (normally generated): a row of the offers list. */
public abstract class ItemPartnersListBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imageView4;
  @NonNull
  public final TextView partnerDiscount;
  @NonNull
  public final ImageView partnerLogo;
  @NonNull
  public final TextView partnerName;
  @NonNull
  public final TextView partnerOfferExpiration;

  /**
   * Offer variable of the row, protected for the concrete binding; null is allowed, as setOffer's
   * parameter shows.
   */
  @Bindable
  protected PartnerOffer mOffer;

  protected ItemPartnersListBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView imageView4,
      TextView partnerDiscount, ImageView partnerLogo, TextView partnerName, TextView partnerOfferExpiration) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView4 = imageView4;
    this.partnerDiscount = partnerDiscount;
    this.partnerLogo = partnerLogo;
    this.partnerName = partnerName;
    this.partnerOfferExpiration = partnerOfferExpiration;
  }

  public abstract void setOffer(@Nullable PartnerOffer offer);
}
