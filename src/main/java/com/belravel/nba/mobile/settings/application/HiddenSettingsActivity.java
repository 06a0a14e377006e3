package com.belravel.nba.mobile.settings.application;

import android.app.Activity;

/**
 * Hidden debug settings. Preview mode asks the content server for unpublished content.
 */
public class HiddenSettingsActivity extends Activity {

    public static boolean isInPreviewMode;
}
