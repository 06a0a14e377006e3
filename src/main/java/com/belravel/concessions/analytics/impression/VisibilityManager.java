/*
 * Keeps one shared set of views for impression tracking, and unregisterAll empties it. The HashSet
 * holds each view at most once and has no locking of its own.
 */
package com.belravel.concessions.analytics.impression;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * Tracks the ad views whose impressions are being measured.
 */
public final class VisibilityManager {
    private static final VisibilityManager INSTANCE = new VisibilityManager();

    private final Set<View> mViews = new HashSet<>();

    private VisibilityManager() {
    }

    public static VisibilityManager getInstance() {
        return INSTANCE;
    }

    public void unregisterAll() {
        mViews.clear();
    }
}
