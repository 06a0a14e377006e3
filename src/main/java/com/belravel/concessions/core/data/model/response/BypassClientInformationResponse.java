package com.belravel.concessions.core.data.model.response;

/**
 * The Bypass tokenizer: its URL (ending in "/") and API key.
 */
public class BypassClientInformationResponse {
    private String tokenUrl;
    private String apiKey;

    public String getTokenUrl() {
        return tokenUrl;
    }

    public String getApiKey() {
        return apiKey;
    }
}
