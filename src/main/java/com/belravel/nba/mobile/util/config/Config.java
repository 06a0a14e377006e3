/*
 * Holds app-wide static flags. init copies the tablet flag from the base config and loads the
 * stored autoplay choice; setAutoplay updates both the static field and the private preferences
 * file. The app-type checks test prefixes of APP_ID, and getBaseUrl reads a string resource
 * through the inherited appContext.
 */
package com.belravel.nba.mobile.util.config;

import android.content.Context;

import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.nba.mobileapp.R;

/**
 * App configuration flags. {@link #init(Context)} is called once by the application.
 */
public class Config extends BaseConfig {

    private static final String PREFS_FILE = "app config preferences";
    private static final String PREF_AUTOPLAY = "autoplay videos";

    public static String APP_ID = "NFL_TB";

    public static boolean isTABLET;
    /**
     * Defaults to true; init passes this value as the fallback, so it stays true until a choice
     * has been stored.
     */
    public static boolean AUTOPLAY_VIDEOS = true;
    public static boolean USE_REDESIGN_FEATURE_PAGES;
    public static boolean USE_HERO_PLAYER;
    public static boolean CANNED;
    public static boolean CHROMECAST_ENABLED;
    public static boolean USE_LIVE_ASSET_MEDIA_CARDS;
    public static boolean USE_CARDS_MEDIA_OPTIONS;

    public static void init(Context context) {
        BaseConfig.init(context);
        isTABLET = isTabletApp;
        AUTOPLAY_VIDEOS = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getBoolean(PREF_AUTOPLAY, AUTOPLAY_VIDEOS);
    }

    /** Persists the autoplay choice and applies it at once. */
    public static void setAutoplay(Context context, boolean autoplay) {
        AUTOPLAY_VIDEOS = autoplay;
        // apply() writes to disk in the background, but the static field above is already set, so
        // readers see the new value at once.
        context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit().putBoolean(PREF_AUTOPLAY, autoplay).apply();
    }

    public static boolean isAFLApp() {
        // Prefix match: an APP_ID of "AFLX" counts as an AFL app, while the default "NFL_TB"
        // matches none of the three checks.
        return APP_ID.startsWith("AFL");
    }

    public static boolean isNBADLeagueApp() {
        return APP_ID.startsWith("NBADL");
    }

    public static boolean isAllBlacksApp() {
        return APP_ID.startsWith("ALLBLACKS");
    }

    /** The content server's base URL (setting {@code config_base_url}), ending in "/". */
    public static String getBaseUrl() {
        return appContext.getString(R.string.config_base_url);
    }
}
