package com.belravel.common.android.util;

import android.net.Uri;

import java.io.Serializable;
import java.util.List;

/**
 * A parsed in-app link of the form {@code yc://feature/<FEATURE>[/<id>][?query]}, e.g.
 * {@code yc://feature/OFFERS/42?url=offers.xml}. Links with the host {@code action} name an action
 * instead of a feature.
 */
public class YCUrl implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String SCHEME = "yc";
    public static final String HOST_FEATURE = "feature";

    private final String url;

    public YCUrl(String url) {
        this.url = url;
    }

    public static boolean isYCUrl(String url) {
        return url != null && url.regionMatches(true, 0, SCHEME + "://", 0, SCHEME.length() + 3);
    }

    private Uri uri() {
        return Uri.parse(url);
    }

    /** "feature" or "action". */
    public String getHost() {
        return uri().getHost();
    }

    /** The first path segment, e.g. "OFFERS"; "" when there is none. */
    public String getFeature() {
        List<String> segments = uri().getPathSegments();
        return segments.isEmpty() ? "" : segments.get(0);
    }

    /** The second path segment, e.g. "42" for {@code OFFERS/42}; null when there is none. */
    public String getId() {
        List<String> segments = uri().getPathSegments();
        return segments.size() > 1 ? segments.get(1) : null;
    }

    public String getQueryParameter(String name) {
        return uri().getQueryParameter(name);
    }

    public String toStringUrl() {
        return url;
    }
}
