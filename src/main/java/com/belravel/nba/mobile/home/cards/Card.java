package com.belravel.nba.mobile.home.cards;

import com.belravel.common.android.ads.AdsData;
import com.belravel.common.android.xml.Node;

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

    public Card(Node node) {
        type = node.getAttributeWithName("Type");
        inlinePosition = node.getIntAttributeWithName("InlinePosition", Integer.MAX_VALUE);
        hideCard = "true".equalsIgnoreCase(node.getAttributeWithName("Hide"));
        title = node.getTextForChild("Title");
        text = node.getTextForChild("Text");
        isEvent = node.hasChildWithName("Event");
        if (isEvent) event = node.getChildWithName("Event");
    }

    public Card(AdsData.InlineAd ad, boolean isAd) {
        this.ad = ad;
        this.isAd = isAd;
    }
}
