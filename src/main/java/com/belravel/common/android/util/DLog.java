/*
 * Thin wrappers over android.util.Log that use a fixed "App" tag unless one is given;
 * String.valueOf turns a null message into "null" instead of failing.
 */
package com.belravel.common.android.util;

import android.util.Log;

/**
 * Debug logging for the app's own code.
 */
public class DLog {

    private static final String TAG = "App";

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }
}
