/*
 * Immutable request value holding a vendor UUID, a menu item UUID and a quantity. It has no
 * getters, so nothing in this class reads them.
 */
package com.belravel.concessions.core.data.model;

public class AddItem {
    private final String vendorUUID;
    private final String menuItemUUID;
    private final int quantity;

    public AddItem(String vendorUUID, String menuItemUUID, int quantity) {
        this.vendorUUID = vendorUUID;
        this.menuItemUUID = menuItemUUID;
        this.quantity = quantity;
    }
}
