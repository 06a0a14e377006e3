package com.belravel.nba.mobile.media.news;

import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.xml.Node;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** A link from a story to its neighbour: type "Previous" or "Next", the story's id, title, picture and date. */
public class Link implements Serializable {
    private static final long serialVersionUID = 1L;

    public String type;
    public String id;
    public String title;
    public String imageUrl;
    public Date timestamp;

    /**
     * Reads {@code <Links><Link Type="Previous|Next" Id=".."><Title/><ImageUrl/><Timestamp/></Link></Links>}
     * of a story, keyed by type; links of other types are left out.
     */
    public static Map<String, Link> parseLinkMap(Node story) {
        Map<String, Link> links = new HashMap<>();
        for (Node node : story.getChildWithName("Links").getChildrenWithName("Link")) {
            Link link = new Link();
            link.type = node.getAttributeWithName("Type");
            link.id = node.getAttributeWithName("Id");
            link.title = node.getTextForChild("Title");
            link.imageUrl = node.getTextForChild("ImageUrl");
            try {
                link.timestamp = DateFormatter.parseIso8601(node.getTextForChild("Timestamp"));
            } catch (ParseException e) {
                link.timestamp = null;
            }
            if ("Previous".equals(link.type) || "Next".equals(link.type)) {
                links.put(link.type, link);
            }
        }
        return links;
    }
}
