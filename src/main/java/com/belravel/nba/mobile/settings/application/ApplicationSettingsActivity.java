package com.belravel.nba.mobile.settings.application;

import com.belravel.common.android.ui.menu.YinzMenuActivity;

/**
 * The application settings screen. Its secondary privacy entry (title and page) is given by the
 * measurement SDK at start.
 */
public class ApplicationSettingsActivity extends YinzMenuActivity {
    public static String SECONDARY_PRIVACY_TITLE;
    public static String SECONDARY_PRIVACY_URL;
}
