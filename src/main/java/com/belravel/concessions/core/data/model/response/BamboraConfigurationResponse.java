package com.belravel.concessions.core.data.model.response;

/**
 * How the Bambora add screen collects a card: own form (useCardIO) or the hosted page.
 */
public class BamboraConfigurationResponse {
    private boolean useCardIO;
    private boolean collectCVV;
    private boolean collectPostalCode;
    private String paymentPasscode;

    public boolean isUseCardIO() {
        return useCardIO;
    }

    public boolean isCollectCVV() {
        return collectCVV;
    }

    public boolean isCollectPostalCode() {
        return collectPostalCode;
    }

    public String getPaymentPasscode() {
        return paymentPasscode;
    }
}
