/*
 * Serializable pair of a menu item UUID and the free text entered for it. Both are set in the
 * constructor and afterwards only read through getters.
 */
package com.belravel.concessions.core.data.model;

import java.io.Serializable;

public class StringCustomization implements Serializable {
    private String menuItemUUID;
    private String value;

    public StringCustomization(String menuItemUUID, String value) {
        this.menuItemUUID = menuItemUUID;
        this.value = value;
    }

    public String getMenuItemUUID() {
        return menuItemUUID;
    }

    public String getValue() {
        return value;
    }
}
