package com.belravel.integrations.ticketmaster;

import android.content.Context;

import com.dranotix.presencesdk.PresenceSDK;

/**
 * Ticketmaster Ignite: the ticketing SDK is created at start with the application's context, so a
 * stored ticketing session is known before any ticket link is opened.
 */
public class IgniteIntegration {
    public static void initIgniteIntegration(Context context) {
        PresenceSDK.getPresenceSDK(context);
    }
}
