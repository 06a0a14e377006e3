package com.belravel.common.android.bus.events;

import com.belravel.common.android.util.YCUrl;

/**
 * Ticketmaster sign-in finished with a token (posted on the app RxBus).
 */
public class TMSSOLoginEvent {
    public final String token;
    /** The link that asked for the sign-in; may be null. */
    public final YCUrl featureUrl;
    public final boolean embeddedMode;
    public final boolean isHostToken;

    public TMSSOLoginEvent(String token, YCUrl featureUrl, boolean embeddedMode, boolean isHostToken) {
        this.token = token;
        this.featureUrl = featureUrl;
        this.embeddedMode = embeddedMode;
        this.isHostToken = isHostToken;
    }
}
