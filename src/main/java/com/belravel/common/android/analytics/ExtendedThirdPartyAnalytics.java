package com.belravel.common.android.analytics;

import java.util.Map;

/**
 * A third-party analytics provider that {@link AnalyticsManager} forwards page views to.
 */
public interface ExtendedThirdPartyAnalytics {
    void startPageView(String viewId, Map<String, String> extras);

    void endPageView(String viewId, Map<String, String> extras);

    /** Turns a screen's extra data object into this provider's extras. */
    Map<String, String> assembleExtras(Object extrasObject);

    String getIdentifier();
}
