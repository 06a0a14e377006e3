/*
 * Immutable holder of the values the payment form collected, handed back to the caller as a
 * Serializable intent extra; the constructor stores the values and the getters return them
 * unchanged.
 */
package com.belravel.paymentform.data.model;

import java.io.Serializable;

/**
 * A card as typed in the payment form. Fields the caller did not ask for are null; the year has
 * four digits.
 */
public class PaymentInformation implements Serializable {
    /**
     * As the form builds it: digits only, with spaces and hyphens removed.
     */
    private final String cardNumber;
    /**
     * 1 to 12 when set; null, together with the year, when expiration was not asked for.
     */
    private final Integer expirationMonth;
    private final Integer expirationYear;
    private final String CVV;
    private final String postalCode;
    private final String cardholderName;

    public PaymentInformation(String cardNumber, Integer expirationMonth, Integer expirationYear, String CVV, String postalCode, String cardholderName) {
        this.cardNumber = cardNumber;
        this.expirationMonth = expirationMonth;
        this.expirationYear = expirationYear;
        this.CVV = CVV;
        this.postalCode = postalCode;
        this.cardholderName = cardholderName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public Integer getExpirationMonth() {
        return expirationMonth;
    }

    public Integer getExpirationYear() {
        return expirationYear;
    }

    public String getCVV() {
        return CVV;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCardholderName() {
        return cardholderName;
    }
}
