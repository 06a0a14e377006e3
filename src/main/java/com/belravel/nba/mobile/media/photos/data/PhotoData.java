package com.belravel.nba.mobile.media.photos.data;

import com.belravel.common.android.xml.Node;

import java.net.URI;
import java.net.URISyntaxException;

/** A photo gallery: &lt;Title/&gt; and &lt;WebsiteUrl/&gt;, the page the gallery stands on. */
public class PhotoData {
    public String title;
    /** Never null; empty when the gallery has no valid website URL. */
    public URI chartbeatWebsiteUrl;

    public PhotoData(Node node) {
        title = node.getTextForChild("Title");
        try {
            chartbeatWebsiteUrl = new URI(node.getTextForChild("WebsiteUrl"));
        } catch (URISyntaxException e) {
            chartbeatWebsiteUrl = URI.create("");
        }
    }
}
