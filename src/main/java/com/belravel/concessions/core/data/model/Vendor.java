/*
 * Serializable vendor with a UUID, a name, an image URL, a location kept as a plain string, and
 * its categories. Fields are only read through getters, and the categories list is returned as
 * held.
 */
package com.belravel.concessions.core.data.model;

import java.io.Serializable;
import java.util.List;

public class Vendor implements Serializable {
    private String uuid;
    private String name;
    private String imageURL;
    private String location;
    private List<Category> categories;

    public String getUUID() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getLocation() {
        return location;
    }

    public List<Category> getCategories() {
        return categories;
    }
}
