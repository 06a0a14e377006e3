package com.belravel.common.android.util;

import android.content.Context;
import android.content.Intent;

/**
 * Resolves the in-app links of one or more features to the Intent of their screen. Registered on
 * {@code YCUrlResolver}.
 */
public abstract class AbstractYcUrlResolver {

    /** The id segment of the link last parsed with {@link #parseYCUrl(YCUrl)}. */
    protected String id;

    /** Feature names this resolver handles, e.g. {"OFFERS"}. */
    public abstract String[] getFeatures();

    /** The Intent to start for the link, or null when it cannot be resolved. */
    public abstract Intent resolve(YCUrl url, Context context);

    /** Fills {@link #id} from the link: {@code yc://feature/OFFERS/42} gives "42". */
    protected void parseYCUrl(YCUrl url) {
        id = url.getId();
    }
}
