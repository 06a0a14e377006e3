package com.belravel.concessions.core.data.model;

import java.io.Serializable;

/**
 * The payment a processor hands to submitOrder: the method and the stored method's identifier.
 */
public class PaymentObject implements Serializable {
    private final String paymentMethod;
    private final String identifier;

    public PaymentObject(String paymentMethod, String identifier) {
        this.paymentMethod = paymentMethod;
        this.identifier = identifier;
    }
}
