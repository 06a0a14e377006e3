// Stand-in for the Gigya SDK's logger (not served by any registry): logs through android.util.Log when debug mode is on.
package com.gigya.android.sdk;

import android.app.Application;
import android.util.Log;

public class GigyaLogger {
    private static boolean debug;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void enableSmartLog(Application application) {
        if (debug) Log.d("GigyaLogger", "smart log enabled for " + application.getPackageName());
    }
}
