package com.belravel.common.android.util.config;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Configuration shared by the common library: form factor and the resource version of the
 * title bar art.
 */
public class BaseConfig {

    /** True on a tablet (smallest width of 600dp or more). Set by {@link #init(Context)}. */
    public static boolean isTabletApp;

    /** Version of the title bar icon resources; passed to {@code TitleBar.setRightIconButton}. */
    public static int RESOURCE_VERSION = 1;

    protected static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        Configuration configuration = context.getResources().getConfiguration();
        isTabletApp = configuration.smallestScreenWidthDp >= 600;
    }
}
