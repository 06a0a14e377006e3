/*
 * Read-only, serializable order line. Each getter returns its field as stored, and the class has
 * no setters or constructor to fill them. Lines nest through childLineItems, so covering a full
 * line means recursing into its children. Both lists are returned uncopied, so callers can change
 * them.
 */
package com.belravel.concessions.core.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * A menu item in an order; customisations are child line items and string values.
 */
public class LineItem implements Serializable {
    private String uuid;
    private String menuItemUUID;
    private String name;
    private int quantity;
    /**
     * The price is a float, so sums of prices can round; for example, 0.1f + 0.2f is not exactly
     * 0.3.
     */
    private float price;
    private List<LineItem> childLineItems;
    private List<StringCustomization> stringCustomizations;

    public String getUUID() {
        return uuid;
    }

    public String getMenuItemUUID() {
        return menuItemUUID;
    }

    public String getName() {
        return name;
    }

    public int getQuantity() {
        return quantity;
    }

    public float getPrice() {
        return price;
    }

    public List<LineItem> getChildLineItems() {
        return childLineItems;
    }

    public List<StringCustomization> getStringCustomizations() {
        return stringCustomizations;
    }
}
