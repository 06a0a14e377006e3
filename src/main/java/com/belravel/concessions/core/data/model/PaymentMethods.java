package com.belravel.concessions.core.data.model;

/**
 * Seven payment gateway names as enum constants; name() returns each one exactly as written.
 */
public enum PaymentMethods {
    BRAINTREE, BYPASS, SHIFT4, AUTHORIZEDOTNET, FREEDOMPAY, BAMBORA, APPETIZE
}
