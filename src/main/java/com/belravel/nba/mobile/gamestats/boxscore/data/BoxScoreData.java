/*
 * Parses a box score node into its live video type and its CTA; a null node is replaced by an
 * empty Node before reading.
 */
package com.belravel.nba.mobile.gamestats.boxscore.data;

import com.belravel.common.android.xml.Node;

import java.util.Locale;

/**
 * Box score of one game: &lt;BoxScore&gt;&lt;LiveVideoType&gt;NFL&lt;/LiveVideoType&gt;&lt;CTA&gt;&lt;ImageUrl/&gt;&lt;AltText/&gt;&lt;Url/&gt;&lt;/CTA&gt;&lt;/BoxScore&gt;.
 */
public class BoxScoreData {

    public enum LiveVideoType { NONE, NFL }

    public LiveVideoType liveVideoType = LiveVideoType.NONE;
    public Cta cta;

    public BoxScoreData(Node node) {
        Node boxScore = node == null ? new Node() : node;
        // Trimmed and upper-cased with Locale.US, so " nfl " matches NFL; text that names no
        // constant leaves NONE.
        String type = boxScore.getTextForChild("LiveVideoType").trim().toUpperCase(Locale.US);
        for (LiveVideoType t : LiveVideoType.values()) {
            if (t.name().equals(type)) liveVideoType = t;
        }
        cta = new Cta(boxScore.getChildWithName("CTA"));
    }

    public static class Cta {
        public String imageUrl;
        public CharSequence altText;
        public String url;

        /**
         * Each field is the raw text of the matching child of the CTA node.
         */
        Cta(Node node) {
            imageUrl = node.getTextForChild("ImageUrl");
            altText = node.getTextForChild("AltText");
            url = node.getTextForChild("Url");
        }
    }
}
