/*
 * Maps the inflated layout into a seven-slot array, hands the four id views to the base class
 * fields and keeps the root and both text views privately. setOffer, or setVariable with BR.offer,
 * sets a dirty bit and requests a rebind; executeBindings then clears the flags and writes the
 * offer's title and description into the two text views. A null offer writes null into both.
 */
package com.belravel.nba.mobileapp.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belravel.nba.mobileapp.R;

/**
 * Fills the offer's title and description; the images, expiration and buttons are set by the
 * activity.
 */
public class ActivityPartnerOfferDetailBindingImpl extends ActivityPartnerOfferDetailBinding  {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Slot 0 is the root, 1 and 2 the bound text views.
        sViewsWithIds.put(R.id.partner_promo_image, 3);
        sViewsWithIds.put(R.id.partner_logo, 4);
        sViewsWithIds.put(R.id.partner_offer_expiration, 5);
        sViewsWithIds.put(R.id.partner_offer_button_container, 6);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;

    public ActivityPartnerOfferDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills one slot per view: the three tagged views plus the four listed in
        // sViewsWithIds, seven in all.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }
    private ActivityPartnerOfferDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The views are passed in the base constructor's parameter order (logo, button container,
        // expiration, promo image), which is why slots 4, 6, 5 and 3 appear out of order.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[4]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (android.widget.ImageView) bindings[3]
            );
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        // The tag only marked the view for mapBindings, so it is cleared once the view is stored.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // Forces a first pass, so the text views are filled even if setOffer is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only the 0x2 bit, which the 0x3 mask in executeBindings accepts just as it
                // accepts the offer bit.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a rebind was requested and executeBindings has not run since.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.offer (id 3) is accepted; any other id returns false, telling the caller this
        // layout has no such variable.
        if (com.belravel.nba.mobileapp.BR.offer == variableId) {
            setOffer((com.belravel.nba.mobile.partners.data.PartnerOffer) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setOffer(@Nullable com.belravel.nba.mobile.partners.data.PartnerOffer Offer) {
        this.mOffer = Offer;
        synchronized(this) {
            // OR-ing keeps a pending 0x2 from invalidateAll when no pass has run yet.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.belravel.nba.mobileapp.BR.offer);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so no field change can dirty this binding.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and cleared under the lock, so a setOffer during the rest of this
            // pass sets a fresh bit and schedules another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String offerTitle = null;
        java.lang.String offerDescription = null;
        com.belravel.nba.mobile.partners.data.PartnerOffer offer = mOffer;

        // For example, after setOffer the flags are 0x1 and 0x1 & 0x3 = 0x1, so both texts are
        // written; after invalidateAll they are 0x2, which also passes.
        if ((dirtyFlags & 0x3L) != 0) {
                // With a null offer both strings stay null, and the text views are set to null.
                if (offer != null) {
                    offerTitle = offer.getTitle();
                    offerDescription = offer.getDescription();
                }
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, offerTitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, offerDescription);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): offer
        flag 1 (0x2L): null
    flag mapping end*/
}
