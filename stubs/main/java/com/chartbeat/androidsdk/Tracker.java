// Stand-in for the Chartbeat Android SDK tracker (not on any served registry; an analytics service is not rebuilt):
// keeps the current view and logs each call (with the authors and sections it is given) under the tag "Chartbeat".
package com.chartbeat.androidsdk;

import android.content.Context;
import android.util.Log;

public final class Tracker {
    public static boolean DEBUG_MODE;
    private static String accountId;
    private static String domain;
    private static String currentViewId;

    private static void log(String msg) {
        if (accountId == null) throw new IllegalStateException("Tracker.setupTracker was not called");
        Log.d("Chartbeat", msg);
    }

    public static void setupTracker(String account, String site, Context context) {
        accountId = account;
        domain = site;
        log("setup " + account + " " + site);
    }

    public static void trackView(Context context, String viewId, String title) {
        currentViewId = viewId;
        log("trackView " + domain + viewId + " " + title);
    }

    public static void setAuthors(String authors) {
        log("authors " + authors);
    }

    public static void setSections(String sections) {
        log("sections " + sections);
    }

    public static void userLeftView(String viewId) {
        if (viewId.equals(currentViewId)) currentViewId = null;
        log("userLeftView " + viewId);
    }

    public static void userInteracted() {
        if (currentViewId != null) log("userInteracted " + currentViewId);
    }
}
