/*
 * Named menu section with a UUID and its items, which are returned uncopied. Unlike Order, it is
 * not Serializable.
 */
package com.belravel.concessions.core.data.model;

import java.util.List;

public class MenuSection {
    private String uuid;
    private String name;
    private List<MenuItem> items;

    public String getUUID() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public List<MenuItem> getItems() {
        return items;
    }
}
