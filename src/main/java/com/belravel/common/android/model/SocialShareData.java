package com.belravel.common.android.model;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

/**
 * Share texts from a {@code <Social>} node: {@code <Facebook>}, {@code <Twitter>}, {@code <Text>}
 * and the shared link {@code <Url>}. Missing values are "".
 */
public class SocialShareData implements Serializable {

    private static final long serialVersionUID = 1L;

    public String facebook;
    public String twitter;
    public String text;
    public String url;

    public SocialShareData(Node node) {
        facebook = node.getTextForChild("Facebook");
        twitter = node.getTextForChild("Twitter");
        text = node.getTextForChild("Text");
        url = node.getTextForChild("Url");
    }

    /** An item can be shared when it has a link to share. */
    public boolean isShareable() {
        return url != null && !url.isEmpty();
    }
}
