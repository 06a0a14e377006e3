// Stand-in for the Gigya (SAP Customer Data Cloud) Android SDK's entry point: no registry serves it, and sign-in
// services are not rebuilt. Holds the settings the app gives it; only the members the app calls.
package com.gigya.android.sdk;

import android.app.Application;
import android.util.Log;

public class Gigya {
    private static Application application;
    private static boolean secureActivityWindow;
    private static boolean errorReporting;
    private static Gigya instance;

    public static void setApplication(Application app) {
        application = app;
        Log.d("Gigya", "application " + app.getPackageName());
    }

    public static void secureActivityWindow(boolean secure) {
        secureActivityWindow = secure;
    }

    public static void setErrorReporting(boolean enabled) {
        errorReporting = enabled;
    }

    public static synchronized Gigya getInstance() {
        if (application == null) throw new IllegalStateException("Gigya.setApplication must be called first");
        if (instance == null) instance = new Gigya();
        return instance;
    }
}
