package com.belravel.nba.mobile.home.cards;

import com.belravel.common.android.ads.AdsData;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.xml.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * A server-defined home card, parsed from
 * &lt;Card Type="..." InlinePosition="2" Hide="false"&gt;&lt;Title/&gt;&lt;Text/&gt;&lt;Event&gt;...&lt;/Event&gt;&lt;/Card&gt;,
 * or an inline ad placed in the feed.
 */
public class Card {
    public String type;
    public String title;
    public String text;
    /** Where the card sits among the media items; past the end it is appended. */
    public int inlinePosition;
    public boolean hideCard;
    public boolean isEvent;
    /** The card's &lt;Event&gt; node when it is an event card. */
    public Object event;
    public boolean isAd;
    public AdsData.InlineAd ad;
    /** The card kind, from Type; media cards hold &lt;Media&gt;&lt;Item/&gt;... and a &lt;Style&gt;. */
    public CardType cardType = CardType.Text;
    public CardStyle style;
    public String contentType;
    public String analyticsId;
    public List<MediaItem> mediaItems = new ArrayList<>();

    public enum CardType { Text, Event, Media, Carousel, Grid, NFLLiveStream }

    public Card(Node node) {
        type = node.getAttributeWithName("Type");
        inlinePosition = node.getIntAttributeWithName("InlinePosition", Integer.MAX_VALUE);
        hideCard = "true".equalsIgnoreCase(node.getAttributeWithName("Hide"));
        title = node.getTextForChild("Title");
        text = node.getTextForChild("Text");
        isEvent = node.hasChildWithName("Event");
        if (isEvent) event = node.getChildWithName("Event");
        for (CardType t : CardType.values()) {
            if (t.name().equalsIgnoreCase(type)) cardType = t;
        }
        style = new CardStyle(node.getChildWithName("Style"));
        contentType = node.getAttributeWithName("ContentType");
        analyticsId = node.getAttributeWithName("AnalyticsId");
        for (Node item : node.getChildWithName("Media").getChildrenWithName("Item")) mediaItems.add(new MediaItem(item));
    }

    /** The media item a cell shows, or null. */
    public static MediaItem getMediaItem(ShadowCard cell) {
        List<MediaItem> items = cell.card.mediaItems;
        return cell.carouselPosition < items.size() ? items.get(cell.carouselPosition) : null;
    }

    public Card(AdsData.InlineAd ad, boolean isAd) {
        this.ad = ad;
        this.isAd = isAd;
    }
}
