/*
 * Creates and caches one placeholder bitmap per media type.
 */
package com.belravel.nba.mobile.media;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.content.ContextCompat;

import com.belravel.common.android.model.MediaItem;
import com.belravel.nba.mobileapp.R;

import java.util.EnumMap;
import java.util.Map;

/**
 * Placeholder images shown until a media item's own image loads: a 16:9 block in the colour of
 * the media type.
 */
public class MediaIconFactory {

    /**
     * Shared across callers; the synchronized method guards it.
     */
    private static final Map<MediaItem.Type, Bitmap> cache = new EnumMap<>(MediaItem.Type.class);

    public static synchronized Bitmap getGenericBitmap(Context context, MediaItem.Type type) {
        // A null type uses the MULTIPLE entry, which takes the default colour.
        MediaItem.Type key = type == null ? MediaItem.Type.MULTIPLE : type;
        Bitmap bitmap = cache.get(key);
        if (bitmap == null) {
            // 32×18 keeps a 16:9 ratio at minimal memory.
            bitmap = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
            // The colour is resolved with the first caller's context, then reused for every later
            // caller.
            bitmap.eraseColor(ContextCompat.getColor(context, colorOf(key)));
            cache.put(key, bitmap);
        }
        return bitmap;
    }

    private static int colorOf(MediaItem.Type type) {
        switch (type) {
            case VIDEO: return R.color.common_media_video;
            case AUDIO: return R.color.common_media_audio;
            case NEWS: return R.color.common_media_news;
            case PHOTOS: return R.color.common_media_photos;
            // PHOTOS has its own colour; any other type uses common_media_other.
            default: return R.color.common_media_other;
        }
    }
}
