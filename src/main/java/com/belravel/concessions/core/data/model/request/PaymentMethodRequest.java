/*
 * Mutable body for adding a payment method. It holds gateway-specific fields that callers fill
 * through setters, and it has no getters. Each setter overwrites only its own fields, so calling
 * the setters of two gateways leaves both sets filled; nothing here clears the other fields.
 */
package com.belravel.concessions.core.data.model.request;

/**
 * Body of createPaymentMethod: only the fields of the gateway in use are set (Gson leaves the
 * others out).
 */
public class PaymentMethodRequest {
    private String braintreePaymentMethodNonce;
    private String bypassToken;
    private String bypassExpirationMonth;
    private String bypassExpirationYear;
    private String bypassMaskedCardNumber;
    private String bypassStoredValueCardNumber;
    /**
     * Boxed Integer, so an unset identifier stays null instead of becoming 0.
     */
    private Integer bypassStoredValueSystemIdentifier;
    private String shift4Token;
    private String authorizeNETToken;
    /**
     * Set on its own, independent of the gateway token setters.
     */
    private String transactionId;
    private String bamboraProfileID;
    private String bamboraToken;
    private String bamboraCardholderName;
    private String bamboraPostalCode;

    public void setBraintreePaymentMethodNonce(String nonce) {
        braintreePaymentMethodNonce = nonce;
    }

    /**
     * Sets all four Bypass card fields together; passing null for any one of them clears that
     * field.
     */
    public void setBypassData(String token, String month, String year, String maskedCardNumber) {
        bypassToken = token;
        bypassExpirationMonth = month;
        bypassExpirationYear = year;
        bypassMaskedCardNumber = maskedCardNumber;
    }

    /**
     * The stored-value card pair is separate from setBypassData, so a caller can set either group
     * or both.
     */
    public void setBypassStoredValueData(String cardNumber, Integer systemIdentifier) {
        bypassStoredValueCardNumber = cardNumber;
        bypassStoredValueSystemIdentifier = systemIdentifier;
    }

    public void setShift4Token(String token) {
        shift4Token = token;
    }

    public void setAuthorizeNETToken(String token) {
        authorizeNETToken = token;
    }

    public void setTransactionId(String id) {
        transactionId = id;
    }

    public void setBamboraProfileID(String profileID) {
        bamboraProfileID = profileID;
    }

    public void setBamboraToken(String token) {
        bamboraToken = token;
    }

    public void setBamboraCardholderName(String name) {
        bamboraCardholderName = name;
    }

    public void setBamboraPostalCode(String postalCode) {
        bamboraPostalCode = postalCode;
    }
}
