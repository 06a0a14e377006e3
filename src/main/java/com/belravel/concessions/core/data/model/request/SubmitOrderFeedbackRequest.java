/*
 * Mutable feedback body: overall notes and a rating, plus one VendorOrderFeedback per vendor
 * order, each filled by a setter. Only the per-vendor list has a getter, so a caller can add to
 * that list after setting it.
 */
package com.belravel.concessions.core.data.model.request;

import com.belravel.concessions.core.data.model.VendorOrderFeedback;

import java.util.List;

public class SubmitOrderFeedbackRequest {
    private String notes;
    private Float rating;
    private List<VendorOrderFeedback> vendorOrderFeedbacks;

    public List<VendorOrderFeedback> getVendorOrderFeedbacks() {
        return vendorOrderFeedbacks;
    }

    public void setVendorOrderFeedbacks(List<VendorOrderFeedback> vendorOrderFeedbacks) {
        this.vendorOrderFeedbacks = vendorOrderFeedbacks;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setRating(Float rating) {
        this.rating = rating;
    }
}
