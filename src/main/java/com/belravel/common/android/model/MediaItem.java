/*
 * The constructor reads each field from a child of the item node and turns the type, duration,
 * timestamp and URLs into typed values; on bad input it falls back to null, 0 or an empty URI
 * instead of throwing. The resource major and minor, the neighbour links and the list flags are
 * not read from the node and keep their defaults until other code sets them. The ShareData getters
 * expose the headline, id, image and social data.
 */
package com.belravel.common.android.model;

import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.xml.Node;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

/**
 * One media entry of the content feed, parsed from an item node such as
 * <pre>
 * &lt;Item&gt;&lt;Id/&gt;&lt;GroupId/&gt;&lt;Type&gt;VIDEO&lt;/Type&gt;&lt;Title/&gt;&lt;Description/&gt;&lt;Author/&gt;&lt;Publisher/&gt;
 *   &lt;Url/&gt;&lt;MimeType/&gt;&lt;ImageUrl/&gt;&lt;FullImageUrl/&gt;&lt;Timestamp&gt;ISO-8601&lt;/Timestamp&gt;
 *   &lt;Duration&gt;seconds&lt;/Duration&gt;&lt;AdChannel/&gt;&lt;AdTagUrl/&gt;&lt;AdobeAnalyticsId/&gt;
 *   &lt;LiveEvent&gt;true&lt;/LiveEvent&gt;&lt;LiveNow/&gt;&lt;WebsiteUrl/&gt;&lt;Social&gt;...&lt;/Social&gt;
 *   &lt;CardData&gt;&lt;ClickthroughURL/&gt;&lt;/CardData&gt;
 * &lt;/Item&gt;
 * </pre>
 * Missing texts are "", so an empty {@code new Node()} gives a blank item.
 */
public class MediaItem implements Serializable, ShareData {

    /**
     * Changing this makes items serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    public enum Type {
        PHOTOS, VIDEO, NEWS, AUDIO, MULTIPLE;

        /** Section name for analytics, e.g. "Video"; "" for no type. */
        public static String toReadableType(Type type) {
            if (type == null) return "";
            String name = type.name();
            // Locale.US keeps the lowercasing independent of the device language; MULTIPLE gives
            // "Multiple".
            return name.charAt(0) + name.substring(1).toLowerCase(Locale.US);
        }

        /** Label shown on a card, e.g. "VIDEO". */
        public static String toCardLabel(Type type) {
            if (type == null) return "";
            // VIDEO and AUDIO fall to the default and show their own names.
            switch (type) {
                case PHOTOS: return "GALLERY";
                case NEWS: return "ARTICLE";
                case MULTIPLE: return "MEDIA";
                default: return type.name();
            }
        }
    }

    /** Card-specific data; {@code clickthroughURL} is an in-app or web link that replaces playback. */
    public static class CardData implements Serializable {
        private static final long serialVersionUID = 1L;

        public String clickthroughURL;

        public CardData(Node node) {
            clickthroughURL = node.getTextForChild("ClickthroughURL");
        }
    }

    public String id, groupId, title, url, mimeType, featureImageUrl, fullImageUrl, ad_channel, ad_tag_url,
            adobeAnalyticsId, publisher, author, description;
    /**
     * The last four flags are not set by the constructor and start false.
     */
    public boolean live_event, live_now, typeNoMedia, isInlineAd, isMediaListHeader, isMediaAutoplayItem;
    public long durationMillis;
    public Type type;
    public Date dateObject;
    public MediaItem prevItem, nextItem;
    /** Never null; an empty URI when the feed gives none. */
    public URI chartbeatWebsiteUrl, chartbeatMediaUrl;
    public CardData cardData;

    private SocialShareData social;
    private String resourceMajor, resourceMinor;

    public MediaItem(Node node) {
        id = node.getTextForChild("Id");
        groupId = node.getTextForChild("GroupId");
        title = node.getTextForChild("Title");
        description = node.getTextForChild("Description");
        author = node.getTextForChild("Author");
        publisher = node.getTextForChild("Publisher");
        url = node.getTextForChild("Url");
        mimeType = node.getTextForChild("MimeType");
        featureImageUrl = node.getTextForChild("ImageUrl");
        fullImageUrl = node.getTextForChild("FullImageUrl");
        ad_channel = node.getTextForChild("AdChannel");
        ad_tag_url = node.getTextForChild("AdTagUrl");
        adobeAnalyticsId = node.getTextForChild("AdobeAnalyticsId");
        live_event = node.getBooleanChildWithName("LiveEvent");
        live_now = node.getBooleanChildWithName("LiveNow");
        try {
            // "video" becomes VIDEO; an unknown word such as "podcast", or an empty text, makes
            // valueOf throw, which leaves the type null.
            type = Type.valueOf(node.getTextForChild("Type").toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            type = null;
        }
        try {
            // Seconds become milliseconds and the cast truncates: "12.3456" gives 12345.6 and then
            // 12345; text that does not parse gives 0.
            durationMillis = (long) (Double.parseDouble(node.getTextForChild("Duration")) * 1000);
        } catch (NumberFormatException e) {
            durationMillis = 0;
        }
        // dateObject stays null both when the child is absent and when its text fails to parse.
        if (node.hasChildWithName("Timestamp")) {
            try {
                dateObject = DateFormatter.parseIso8601(node.getTextForChild("Timestamp"));
            } catch (ParseException e) {
                dateObject = null;
            }
        }
        chartbeatWebsiteUrl = toUri(node.getTextForChild("WebsiteUrl"));
        chartbeatMediaUrl = toUri(url);
        social = new SocialShareData(node.getChildWithName("Social"));
        cardData = new CardData(node.getChildWithName("CardData"));
    }

    /**
     * A malformed URL, such as one containing a space, falls back to an empty relative URI instead
     * of failing the whole item.
     */
    private static URI toUri(String value) {
        try {
            return new URI(value);
        } catch (URISyntaxException e) {
            return URI.create("");
        }
    }

    /** The feature image, else the full image. */
    @Override
    public String getImageUrl() {
        // Relies on missing texts being "", not null; a blank feature image falls back to the full
        // image, which may itself be "".
        return featureImageUrl.isEmpty() ? fullImageUrl : featureImageUrl;
    }

    @Override
    public SocialShareData getSocial() {
        return social;
    }

    @Override
    public String getHeadline() {
        return title;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Not read from the feed: null until setResourceMajor is called.
     */
    public String getResourceMajor() {
        return resourceMajor;
    }

    public void setResourceMajor(String resourceMajor) {
        this.resourceMajor = resourceMajor;
    }

    public String getResourceMinor() {
        return resourceMinor;
    }

    public void setResourceMinor(String resourceMinor) {
        this.resourceMinor = resourceMinor;
    }

    /** Duration as "m:ss", or "h:mm:ss" from one hour on. */
    public String getFormattedMediaDuration() {
        // Integer division drops the leftover milliseconds: 90500 ms gives 90 s and "1:30", and
        // 3725000 ms gives 3725 s and "1:02:05".
        long seconds = durationMillis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
        }
        // Minutes are not padded below an hour, so 59999 ms gives "0:59".
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
