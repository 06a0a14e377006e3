/*
 * Data-binding implementation for a partner list item that shows an offer's title as the partner
 * name and its subtitle as the discount. The offer arrives through setOffer or setVariable, which
 * set a dirty bit under synchronized(this) and request a rebind. executeBindings then copies the
 * two strings into the text views. The logo, expiration and imageView4 views are mapped but never
 * written here.
 */
package com.belravel.nba.mobileapp.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.belravel.nba.mobileapp.R;

public class ItemPartnersListBindingImpl extends ItemPartnersListBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Three views are located by ID, into slots 3 to 5. mapBindings puts the root in slot 0
        // and the two bound text views in slots 1 and 2, which gives the array length of 6.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.partner_logo, 3);
        sViewsWithIds.put(R.id.partner_offer_expiration, 4);
        sViewsWithIds.put(R.id.imageView4, 5);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ItemPartnersListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ItemPartnersListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's order, not slot order: slot 5 is imageView4, 2
        // the discount, 3 the logo, 1 the name and 4 the expiration. The 0 means there are no
        // observed local fields.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[4]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.partnerDiscount.setTag(null);
        this.partnerName.setTag(null);
        setRootTag(root);
        // Sets the 0x2 flag so that the first executeBindings pass writes both texts even when no
        // offer is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // Only the offer variable is accepted. Others return false and leave the state unchanged.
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
        // The field is written before the flag is set, so the pass that sees bit 0x1 reads this
        // offer.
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
        long dirtyFlags = 0;
        // Taking and clearing the flags inside the lock means a concurrent setOffer either lands
        // before this snapshot or leaves its bit for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String offerSubtitle = null;
        com.belravel.nba.mobile.partners.data.PartnerOffer offer = mOffer;
        java.lang.String offerTitle = null;

        // Either bit triggers both reads. For example, after setOffer(null) dirtyFlags is 0x1, and
        // 0x1 & 0x3 is non-zero; offer is null, so both text views receive null.
        if ((dirtyFlags & 0x3L) != 0) {

                if (offer != null) {
                    // read offer.subtitle
                    offerSubtitle = offer.getSubtitle();
                    // read offer.title
                    offerTitle = offer.getTitle();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.partnerDiscount, offerSubtitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.partnerName, offerTitle);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): offer
        flag 1 (0x2L): null
    flag mapping end*/
}
