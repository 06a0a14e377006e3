package com.belravel.nba.mobile.analytics;

/**
 * Adobe analytics helpers of the app.
 */
public class AdobeAnalyticsUtil {
    /** Intent extra: the Adobe analytics id of the item a screen shows. */
    public static final String EXTRA_ANALYTICS_ID = "AdobeAnalyticsUtil extra analytics id";
}
