package com.belravel.nba.mobile.home.dma;

import com.auth0.android.jwt.DecodeException;
import com.auth0.android.jwt.JWT;
import com.belravel.integrations.anvato.model.AuthTokenData;

/**
 * Keeps the DMA auth token for the app's run. The token (the VideoToken) is a JWT; it stays valid until
 * its "exp" time.
 */
public class DMAManager {

    private static AuthTokenData authToken;

    public static synchronized boolean isAuthTokenValid() {
        if (authToken == null) return false;
        try {
            return !new JWT(authToken.getAccessToken()).isExpired(0);
        } catch (DecodeException e) {
            return false;
        }
    }

    public static synchronized AuthTokenData getAuthToken() {
        return authToken;
    }

    public static synchronized void setAuthToken(AuthTokenData token) {
        authToken = token;
    }
}
