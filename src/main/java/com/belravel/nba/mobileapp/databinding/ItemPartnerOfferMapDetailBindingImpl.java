/*
 * Data-binding implementation that shows a partner offer's title and landing subtitle in two text
 * views. setOffer or setVariable stores the offer, marks it dirty and requests a rebind.
 * executeBindings later reads the offer and writes both texts. A long of dirty flags, guarded by
 * synchronized(this), records what changed: bit 0x1 for the offer and bit 0x2 for a full
 * invalidation.
 */
package com.belravel.nba.mobileapp.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.belravel.nba.mobileapp.R;

public class ItemPartnerOfferMapDetailBindingImpl extends ItemPartnerOfferMapDetailBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only imageView is located by ID, into slot 3. mapBindings fills the root and the two
        // text views into slots 0 to 2.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.imageView, 3);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ItemPartnerOfferMapDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemPartnerOfferMapDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots map to fields by index: 3 is the image, 2 the subtitle and 1 the title. The 0 is
        // the count of observed local fields, so onFieldChange never has anything to handle.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[3]
            , (com.devspark.robototextview.widget.RobotoTextView) bindings[2]
            , (com.devspark.robototextview.widget.RobotoTextView) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.partnerOfferSubtitle.setTag(null);
        this.partnerOfferTitle.setTag(null);
        setRootTag(root);
        // Marks everything dirty so that the first pass writes both texts, even before any offer
        // is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The flag is assigned rather than OR'd. executeBindings tests both bits together,
                // so dropping a pending 0x1 changes nothing.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // The offer variable is the only one accepted. Any other ID changes nothing and returns
        // false.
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
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.belravel.nba.mobileapp.BR.offer);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Flags are read and cleared under the lock, so a setOffer made during binding leaves a
        // fresh flag for the next pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String offerLandingSubtitle = null;
        java.lang.String offerTitle = null;
        com.belravel.nba.mobile.partners.data.PartnerOffer offer = mOffer;

        // Mask 0x3 matches either flag. For example, right after construction dirtyFlags is 0x2,
        // and 0x2 & 0x3 = 0x2, so the texts are written. A null offer leaves both strings null,
        // and both views get null text.
        if ((dirtyFlags & 0x3L) != 0) {

                if (offer != null) {
                    // read offer.title
                    offerTitle = offer.getTitle();
                    // read offer.landingSubtitle
                    offerLandingSubtitle = offer.getLandingSubtitle();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.partnerOfferSubtitle, offerLandingSubtitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.partnerOfferTitle, offerTitle);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): offer
        flag 1 (0x2L): null
    flag mapping end*/
}
