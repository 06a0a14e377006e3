/*
 * Typed access to the views of one location row on the offer map: an image and two text views, a
 * title and a subtitle, each given to the constructor and kept in a final field. The offer reaches
 * the row through the abstract setOffer, which the concrete binding implements.
 */
package com.belravel.nba.mobileapp.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.belravel.nba.mobile.partners.data.PartnerOffer;
import com.devspark.robototextview.widget.RobotoTextView;

/** Binding of item_partner_offer_map_detail (normally generated): a location row of the offer map. */
public abstract class ItemPartnerOfferMapDetailBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imageView;
  @NonNull
  public final RobotoTextView partnerOfferSubtitle;
  @NonNull
  public final RobotoTextView partnerOfferTitle;

  /**
   * Offer variable of the layout; setOffer accepts null, so this may be null.
   */
  @Bindable
  protected PartnerOffer mOffer;

  protected ItemPartnerOfferMapDetailBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView imageView,
      RobotoTextView partnerOfferSubtitle, RobotoTextView partnerOfferTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView = imageView;
    this.partnerOfferSubtitle = partnerOfferSubtitle;
    this.partnerOfferTitle = partnerOfferTitle;
  }

  public abstract void setOffer(@Nullable PartnerOffer offer);
}
