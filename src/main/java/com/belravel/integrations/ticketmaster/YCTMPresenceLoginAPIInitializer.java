package com.belravel.integrations.ticketmaster;

import org.json.JSONObject;

/**
 * The ticketing account settings read from the TM config file by TMConfigManager. instance stays null until that file has
 * loaded.
 */
public class YCTMPresenceLoginAPIInitializer {
    public static YCTMPresenceLoginAPIInitializer instance;

    public final Params params;

    YCTMPresenceLoginAPIInitializer(Params params) {
        this.params = params;
    }

    public static class Params {
        public String expSubDomain, expAppID, expAppName, expAppSource, expAPIKey, expSSOSigningKey, expAPIVersion;
        /** "createAccount" or "forgotPassword": the extra button of the sign-in screen. */
        public String loginButton;
        public String teamName;
        private final String hostKey;
        private final boolean showTicketsScreen, logIntoSSO, useNewAccountManager;

        Params(JSONObject config) {
            expSubDomain = config.optString("expSubDomain");
            expAppID = config.optString("expAppID");
            expAppName = config.optString("expAppName");
            expAppSource = config.optString("expAppSource");
            expAPIKey = config.optString("expAPIKey");
            expSSOSigningKey = config.optString("expSSOSigningKey");
            expAPIVersion = config.optString("expAPIVersion");
            loginButton = config.optString("loginButton");
            teamName = config.optString("teamName");
            hostKey = config.optString("hostKey");
            showTicketsScreen = config.optBoolean("showTicketsScreen");
            logIntoSSO = config.optBoolean("logIntoSSO");
            useNewAccountManager = config.optBoolean("useNewAccountManager");
        }

        public boolean showTicketsScreen() {
            return showTicketsScreen;
        }

        /** Whether a ticketing sign-in also signs the fan in to the app's own account (SSO). */
        public boolean logIntoSSO() {
            return logIntoSSO;
        }

        public String getHostKey() {
            return hostKey;
        }

        public String getTeamName() {
            return teamName;
        }

        public boolean shouldUseNewAccountManager() {
            return useNewAccountManager;
        }
    }
}
