/*
 * Serializable order read through getters. It holds status flags, tipping settings, vendor
 * sub-orders, line items, discount codes and totals. Only currentTipAmount can change after
 * creation, through its setter; every other field has only a getter.
 */
package com.belravel.concessions.core.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * An order of the cart or of the past orders; its totals are computed by the server.
 */
public class Order implements Serializable {
    private String uuid;
    private String name;
    private String statusMessage;
    private boolean paymentRequired;
    private boolean discountsEnabled;
    private boolean active;
    private boolean cancelable;
    private boolean retryable;
    private Tipping tipping;
    private List<VendorOrder> vendorOrders;
    private List<LineItem> lineItems;
    private List<String> discountCodes;
    /**
     * The totals are float, so arithmetic on them can round; for example, 0.1f + 0.2f is not
     * exactly 0.3f. Nothing here derives them from the line items.
     */
    private float subtotal;
    private float discount;
    private float total;
    /**
     * Boxed so it can hold null, which the float totals cannot. Unboxing it into a float throws
     * NullPointerException when it is null.
     */
    private Float currentTipAmount;

    public String getUUID() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public boolean isPaymentRequired() {
        return paymentRequired;
    }

    public boolean isDiscountsEnabled() {
        return discountsEnabled;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public boolean isRetryable() {
        return retryable;
    }

    public Tipping getTipping() {
        return tipping;
    }

    public List<VendorOrder> getVendorOrders() {
        return vendorOrders;
    }

    public List<LineItem> getLineItems() {
        return lineItems;
    }

    public List<String> getDiscountCodes() {
        return discountCodes;
    }

    public float getSubtotal() {
        return subtotal;
    }

    public float getDiscount() {
        return discount;
    }

    public float getTotal() {
        return total;
    }

    public Float getCurrentTipAmount() {
        return currentTipAmount;
    }

    /**
     * Changes this instance only. getTotal is not recalculated to include the tip.
     */
    public void setCurrentTipAmount(Float currentTipAmount) {
        this.currentTipAmount = currentTipAmount;
    }
}
