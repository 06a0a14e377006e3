package com.belravel.concessions.core.data.model.response;

/**
 * What the Accept SDK needs: environment (SANDBOX or PRODUCTION), API login ID and public client key.
 */
public class AuthorizeNETClientInfoResponse {
    private String environment;
    private String apiLoginID;
    private String publicClientKey;

    public String getEnvironment() {
        return environment;
    }

    public String getAPILoginID() {
        return apiLoginID;
    }

    public String getPublicClientKey() {
        return publicClientKey;
    }
}
