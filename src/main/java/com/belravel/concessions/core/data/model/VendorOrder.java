/*
 * Serializable part of an order that belongs to one vendor, with its own UUID, status message and
 * line items. Order holds a list of these next to its own line items.
 */
package com.belravel.concessions.core.data.model;

import java.io.Serializable;
import java.util.List;

public class VendorOrder implements Serializable {
    private String uuid;
    private Vendor vendor;
    private String statusMessage;
    private List<LineItem> lineItems;

    public String getUUID() {
        return uuid;
    }

    public Vendor getVendor() {
        return vendor;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public List<LineItem> getLineItems() {
        return lineItems;
    }
}
