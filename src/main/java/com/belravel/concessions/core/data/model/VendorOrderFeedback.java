/*
 * Immutable feedback for one vendor order. The rating is a boxed Float, so it can be null when no
 * rating is given.
 */
package com.belravel.concessions.core.data.model;

public class VendorOrderFeedback {
    private final String vendorOrderUUID;
    private final Float rating;
    private final String notes;

    public VendorOrderFeedback(String vendorOrderUUID, Float rating, String notes) {
        this.vendorOrderUUID = vendorOrderUUID;
        this.rating = rating;
        this.notes = notes;
    }
}
