/*
 * A venue's vendor listing: the venue, its vendors and the categories offered for filtering them.
 * It has only getters, so every value comes from how the object is built.
 */
package com.belravel.concessions.core.data.model.response;

import com.belravel.concessions.core.data.model.Category;
import com.belravel.concessions.core.data.model.Vendor;
import com.belravel.concessions.core.data.model.Venue;

import java.util.List;

public class VendorsResponse {
    private Venue venue;
    private List<Vendor> vendors;
    private List<Category> filterCategories;

    public Venue getVenue() {
        return venue;
    }

    public List<Vendor> getVendors() {
        return vendors;
    }

    public List<Category> getFilterCategories() {
        return filterCategories;
    }
}
