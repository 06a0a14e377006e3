package com.belravel.nba.mobile.media.data;

import com.belravel.common.android.model.MediaItem;

import java.io.Serializable;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The Intent-safe copy of a {@link MediaItem} that the audio screens take.
 */
public class SerializableMediaItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String title;
    public String url;
    public String description;
    public String descriptionHtml;
    public String thumbUrl;
    /** ISO-8601 (UTC), "" when the item has no date. */
    public String timestamp;
    public MediaItem.Type type;
    public URI chartbeatMediaUrl;

    public SerializableMediaItem(MediaItem item) {
        id = item.id;
        title = item.title;
        url = item.url;
        description = item.description;
        descriptionHtml = null; // MediaItem has no HTML description: the plain one is shown
        thumbUrl = item.getImageUrl();
        type = item.type;
        chartbeatMediaUrl = item.chartbeatMediaUrl;
        if (item.dateObject == null) {
            timestamp = "";
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            timestamp = format.format(item.dateObject);
        }
    }
}
