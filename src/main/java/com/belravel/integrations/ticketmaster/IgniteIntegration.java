package com.belravel.integrations.ticketmaster;

import android.content.Context;

/** Keeps the context the ticketing (Ignite) screens and resolvers start from. */
public class IgniteIntegration {

    private static Context context;

    public static void initIgniteIntegration(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        return context;
    }
}
