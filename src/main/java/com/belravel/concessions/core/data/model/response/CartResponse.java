/*
 * Cart answer holding a confirmation message, the venue and its orders, all read-only. Each Order
 * is Serializable, but CartResponse and Venue are not.
 */
package com.belravel.concessions.core.data.model.response;

import com.belravel.concessions.core.data.model.Order;
import com.belravel.concessions.core.data.model.Venue;

import java.util.List;

public class CartResponse {
    private String confirmationMessage;
    private Venue venue;
    private List<Order> orders;

    public String getConfirmationMessage() {
        return confirmationMessage;
    }

    public Venue getVenue() {
        return venue;
    }

    public List<Order> getOrders() {
        return orders;
    }
}
