package com.belravel.nba.mobile.media.list;

import com.belravel.common.android.model.MediaItem;

/** A row of a media list: an item, an inline-ad slot or a no-media placeholder. */
public class MediaRow {
    public enum Type { INLINE_AD, NO_MEDIA }

    public MediaItem item;
    public Type type;
}
