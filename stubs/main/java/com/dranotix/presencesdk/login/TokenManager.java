// Stand-in for the ticketing SDK's (Presence SDK) token store: keeps the access token each backend was given at sign-in, in the
// SDK's own preferences, so a session outlives the screen.
package com.dranotix.presencesdk.login;

import android.content.Context;
import android.content.SharedPreferences;

public class TokenManager {
    private final SharedPreferences prefs;

    private TokenManager(Context context) {
        prefs = context.getSharedPreferences("presence sdk tokens", Context.MODE_PRIVATE);
    }

    public static TokenManager getInstance(Context context) {
        return new TokenManager(context.getApplicationContext());
    }

    public String getAccessToken(TMLoginApi.BackendName backendName) {
        return prefs.getString(backendName.name(), null);
    }

    public void setAccessToken(TMLoginApi.BackendName backendName, String token) {
        prefs.edit().putString(backendName.name(), token).commit();
    }

    public boolean hasToken() {
        for (TMLoginApi.BackendName name : TMLoginApi.BackendName.values()) {
            if (getAccessToken(name) != null) return true;
        }
        return false;
    }

    public void clear() {
        prefs.edit().clear().commit();
    }
}
