/*
 * Routes a media item to the screen for its type and records which items were opened.
 * playMediaItem marks non-live items read, builds an intent for video, audio or news items, adds
 * analytics extras and starts it. Items with no screen fall back to resolving their own URL,
 * otherwise a log line. markItemAsRead and isItemRead share one SharedPreferences file keyed by
 * item id.
 */
package com.belravel.nba.mobile.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.nba.mobile.analytics.AdobeAnalyticsUtil;
import com.belravel.nba.mobile.media.audio.AudioActivity;
import com.belravel.nba.mobile.media.data.SerializableMediaItem;
import com.belravel.nba.mobile.media.news.NewsActivity;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobile.video.ima.ImaVideoPlayerActivity;

/**
 * Opens media items on their screens and keeps the store of read items.
 */
public class MediaActivity {

    /**
     * SharedPreferences file name shared by the write and read sides; changing it loses stored
     * read state.
     */
    private static final String READ_STORE = "media read items";

    /**
     * Opens the item by type. resourceMinor (e.g. "VOD") and leagueParam may be null. Non-live
     * items are marked read.
     */
    public static void playMediaItem(Context context, MediaItem item, String resourceMinor, String leagueParam) {
        // Live items are never recorded, so they never show as read.
        if (!item.live_event) markItemAsRead(item, context);
        // An explicit resource minor wins over the item's own.
        String minor = resourceMinor != null ? resourceMinor : item.getResourceMinor();
        Intent intent = null;
        // A null type leaves intent null and falls to the URL path.
        if (item.type != null) {
            switch (item.type) {
                case VIDEO:
                    intent = new Intent(context, ImaVideoPlayerActivity.class)
                            .putExtra(ImaVideoPlayerActivity.EXTRA_ITEM, item)
                            .putExtra(ImaVideoPlayerActivity.EXTRA_ANALYTICS_MAJOR_RES, item.getResourceMajor())
                            .putExtra(ImaVideoPlayerActivity.EXTRA_ANALYTICS_MINOR_RES, minor)
                            .putExtra(ImaVideoPlayerActivity.EXTRA_IS_LIVE, item.live_event);
                    break;
                case AUDIO:
                    // The audio screen gets a SerializableMediaItem copy plus social data and
                    // analytics id.
                    intent = new Intent(context, AudioActivity.class)
                            .putExtra(AudioActivity.EXTRA_ITEM, new SerializableMediaItem(item))
                            .putExtra(AudioActivity.EXTRA_SOCIAL_DATA, item.getSocial())
                            .putExtra(AdobeAnalyticsUtil.EXTRA_ANALYTICS_ID, item.adobeAnalyticsId);
                    break;
                case NEWS:
                    intent = NewsActivity.getIntent(context, item.id);
                    break;
                default:
                    break;
            }
        }
        if (intent != null) {
            intent.putExtra(YinzMenuActivity.MAJOR_RES_PARAM, item.getResourceMajor());
            intent.putExtra(YinzMenuActivity.MINOR_RES_PARAM, minor);
            // Starting from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, or startActivity
            // throws.
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (!TextUtils.isEmpty(item.url)) {
            // No screen for this type: open the item's own link (in-app or web).
            YCUrlResolver.get().resolveUrl(item.url, context);
        } else {
            // Neither a screen nor a URL: nothing opens.
            DLog.v("MediaActivity", "Nothing to open for item " + item.id);
        }
    }

    /** Records the item (by id, else group id) as read. */
    public static void markItemAsRead(MediaItem item, Context context) {
        // Example: id "" and groupId "g1" store key "g1".
        String id = TextUtils.isEmpty(item.id) ? item.groupId : item.id;
        // With both ids empty nothing is stored.
        if (TextUtils.isEmpty(id)) return;
        context.getSharedPreferences(READ_STORE, Context.MODE_PRIVATE).edit().putBoolean(id, true).apply();
    }

    public static boolean isItemRead(Context context, String id) {
        // A null id or an absent key reads as not read.
        return id != null && context.getSharedPreferences(READ_STORE, Context.MODE_PRIVATE).getBoolean(id, false);
    }
}
