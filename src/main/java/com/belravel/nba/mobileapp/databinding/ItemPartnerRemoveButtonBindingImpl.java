/*
 * Concrete binding for the remove button layout, whose root view is the button. The constructor
 * looks up that one view, clears its tag, ties this binding to the root and requests a first
 * rebind; the remaining overrides report no variables, no pending work and no field changes.
 */
package com.belravel.nba.mobileapp.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** The layout's root is the button itself and it has no expressions, so there is nothing to execute. */
public class ItemPartnerRemoveButtonBindingImpl extends ItemPartnerRemoveButtonBinding {

    public ItemPartnerRemoveButtonBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings gets one slot; index 0 receives the root, cast to View below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null));
    }
    private ItemPartnerRemoveButtonBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (View) bindings[0]
            );
        this.partnerOfferRemoveButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
