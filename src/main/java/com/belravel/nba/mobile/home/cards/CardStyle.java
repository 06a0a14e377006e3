/*
 * Parses a card's Style node into display flags, optional text, a thumbnail corner radius and
 * optional colours. Flags come from flag, colours come from color, and the radius comes from
 * matching the node text against the enum names.
 */
package com.belravel.nba.mobile.home.cards;

import android.graphics.Color;

import com.belravel.common.android.xml.Node;

import java.util.Locale;

/**
 * How a card shows its media: the card's &lt;Style&gt; node (children named as the fields, "true"/"false",
 * colours "#RRGGBB", CardMediaThumbRadius NONE/SMALL/MEDIUM/LARGE).
 */
public class CardStyle {

    /**
     * Named corner radii in dp: NONE 0, SMALL 4, MEDIUM 8, LARGE 16.
     */
    public enum CardMediaThumbRadius {
        NONE(0), SMALL(4), MEDIUM(8), LARGE(16);

        private final int radiusInDp;

        CardMediaThumbRadius(int radiusInDp) {
            this.radiusInDp = radiusInDp;
        }

        public int getRadiusInDp() {
            return radiusInDp;
        }
    }

    public boolean showTitleUppercase, inlineVideoEnabled, showMediaAuthor, showMediaDescription, showMediaTypeLabel,
            liveIndicatorEnabled, showDate, showShareButton;
    /**
     * These are boxed but assigned from flag, so they are never null after the constructor.
     */
    public Boolean inlineAudioEnabled, mediaBoldDateLabel, mediaBoldTypeIndicator;
    public String mediaTypeIndicatorLabel, sponsorLogoUrl;
    public CardMediaThumbRadius cardMediaThumbRadius = CardMediaThumbRadius.NONE;
    /**
     * Null when the colour is absent or cannot be parsed.
     */
    public Integer primaryTextColor, secondaryTextColor, tertiaryTextColor, primaryTintColor, backgroundColor;

    public CardStyle(Node node) {
        showTitleUppercase = flag(node, "ShowTitleUppercase");
        inlineVideoEnabled = flag(node, "InlineVideoEnabled");
        inlineAudioEnabled = flag(node, "InlineAudioEnabled");
        showMediaAuthor = flag(node, "ShowMediaAuthor");
        showMediaDescription = flag(node, "ShowMediaDescription");
        showMediaTypeLabel = flag(node, "ShowMediaTypeLabel");
        liveIndicatorEnabled = flag(node, "LiveIndicatorEnabled");
        showDate = flag(node, "ShowDate");
        showShareButton = flag(node, "ShowShareButton");
        mediaBoldDateLabel = flag(node, "MediaBoldDateLabel");
        mediaBoldTypeIndicator = flag(node, "MediaBoldTypeIndicator");
        mediaTypeIndicatorLabel = node.getTextForChild("MediaTypeIndicatorLabel");
        sponsorLogoUrl = node.getTextForChild("SponsorLogoUrl");
        // Trimmed and upper-cased with Locale.US, so "medium" selects MEDIUM (8 dp); empty or
        // unknown text keeps NONE.
        String radius = node.getTextForChild("CardMediaThumbRadius").trim().toUpperCase(Locale.US);
        for (CardMediaThumbRadius r : CardMediaThumbRadius.values()) {
            if (r.name().equals(radius)) cardMediaThumbRadius = r;
        }
        primaryTextColor = color(node, "PrimaryTextColor");
        secondaryTextColor = color(node, "SecondaryTextColor");
        tertiaryTextColor = color(node, "TertiaryTextColor");
        primaryTintColor = color(node, "PrimaryTintColor");
        backgroundColor = color(node, "BackgroundColor");
    }

    /**
     * Only "true" in any case, after trimming, gives true; empty text or anything else gives
     * false.
     */
    private static boolean flag(Node node, String name) {
        return "true".equalsIgnoreCase(node.getTextForChild(name).trim());
    }

    private static Integer color(Node node, String name) {
        String value = node.getTextForChild(name).trim();
        try {
            // Color.parseColor reads "#RRGGBB" with full alpha, so "#FF0000" yields 0xFFFF0000;
            // empty text yields null without parsing.
            return value.isEmpty() ? null : Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
