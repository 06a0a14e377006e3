/*
 * Keeps the user's saved media items in one private SharedPreferences file, keyed by item id with
 * the title as the value, behind a single process-wide instance built on first use. An item counts
 * as saved when its id key is present; this class never reads the stored title back.
 */
package com.belravel.nba.mobile.media.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.belravel.common.android.model.MediaItem;

/**
 * The user's saved (bookmarked) media items, kept on the device: item id -> title.
 */
public class SavedMediaCache {

    private static SavedMediaCache instance;
    private final SharedPreferences prefs;

    private SavedMediaCache(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("Saved media cache", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized, so two first calls cannot build two instances. Only the first caller's context
     * is used, and of it only the application context is kept.
     */
    public static synchronized SavedMediaCache getInstance(Context context) {
        if (instance == null) instance = new SavedMediaCache(context);
        return instance;
    }

    /**
     * A null id returns false without touching the preferences.
     */
    public boolean isMediaItemSaved(String id) {
        return id != null && prefs.contains(id);
    }

    public void removeMediaItem(String id, Context context) {
        // apply() writes to disk in the background, but the in-memory map changes at once, so a
        // following isMediaItemSaved already sees the change.
        prefs.edit().remove(id).apply();
    }

    public void storeSelectedMedia(MediaItem item, Context context) {
        prefs.edit().putString(item.id, item.title).apply();
    }
}
