package com.belravel.concessions.core.data.model.response;

/**
 * The authorization the Braintree SDK is started with.
 */
public class TokenizationKeyResponse {
    private String tokenizationKey;

    public String getTokenizationKey() {
        return tokenizationKey;
    }
}
