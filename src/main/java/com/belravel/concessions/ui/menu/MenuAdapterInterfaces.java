/*
 * Groups the callback interfaces through which menu item rows report cart changes. These cover
 * adding or removing a unit of an item, adding, removing or deleting customisations, picking a
 * single required option, and entering free text. MenuItemBinder calls them, and the adapters'
 * setters store them on it.
 */
package com.belravel.concessions.ui.menu;

import com.belravel.concessions.core.data.model.LineItem;
import com.belravel.concessions.core.data.model.MenuItem;

/**
 * Callbacks of the menu adapters' rows.
 */
public final class MenuAdapterInterfaces {
    /**
     * Private, so this holder class is never instantiated.
     */
    private MenuAdapterInterfaces() {
    }

    public interface OnOrderUpdateListener {
        void onOrderAdded(QuantityCounterView view, MenuItem menuItem);

        void onOrderRemoved(QuantityCounterView view, LineItem lineItem);
    }

    public interface OnCustomizationItemUpdateListener {
        void onCustomizationItemAdded(MenuItem parentMenuItem, LineItem parentLineItem);

        void onCustomizationItemRemoved(LineItem lineItem);
    }

    public interface OnCustomizationDeleteClickListener {
        void onCustomizationDeleteClick(LineItem lineItem);
    }

    public interface OnRequiredCustomizationItemUpdateListener {
        void onCustomizationItemUpdated(MenuItem childMenuItem, LineItem parentLineItem);
    }

    public interface OnStringCustomizationItemUpdateListener {
        void onStringCustomizationItemUpdated(String value, MenuItem parentMenuItem, LineItem parentLineItem);
    }
}
