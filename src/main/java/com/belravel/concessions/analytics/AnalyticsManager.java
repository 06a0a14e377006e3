package com.belravel.concessions.analytics;

import android.util.Log;

/**
 * Reports actions and page views. No analytics service is configured for the SDK here, so the
 * reports go to the log; a null page is accepted everywhere.
 */
public final class AnalyticsManager {
    private static final String TAG = "ConcessionsAnalytics";

    private AnalyticsManager() {
    }

    public static void performAction(Actions.Action action, Page page) {
        Log.d(TAG, action + " on " + page);
    }

    public static void viewPage(Page page, long millis) {
        Log.d(TAG, "view " + page + " for " + millis + " ms");
    }
}
