package com.belravel.nba.mobile.home.data;

import com.belravel.integrations.anvato.model.SessionTokenData;

import java.util.List;

/**
 * One media object of the NFL media-objects answer (Gson, keys as the field names). The session token
 * data is attached by the app, not parsed.
 */
public class DMAResponse {
    public String title;
    public String shieldContentId;
    public String network;
    public String hostNetwork;
    public String currentGameId;
    public String gameCategory;
    public List<String> networkChannels;
    private transient SessionTokenData sessionTokenData;

    public SessionTokenData getSessionTokenData() {
        return sessionTokenData;
    }

    public void setSessionTokenData(SessionTokenData sessionTokenData) {
        this.sessionTokenData = sessionTokenData;
    }
}
