package com.belravel.common.android.analytics;

import com.belravel.common.android.util.DLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The app's in-house analytics. Events are recorded in the current session (the last
 * {@link #MAX_RECORDED} are kept) and logged; page views are also forwarded to the registered
 * {@link ExtendedThirdPartyAnalytics} providers. Nothing is sent over the network.
 */
public class AnalyticsManager {

    static final int MAX_RECORDED = 200;

    /** One app session; it lasts as long as the process. */
    public static class Session {
        public final String id = UUID.randomUUID().toString();
        final LinkedList<AnalyticsAction> recorded = new LinkedList<>();

        public AnalyticsAction getEvent(AnalyticsAction.ActionType type, String major, String minor, String value, Map<String, String> extras) {
            return new AnalyticsAction(type.name(), value, major, minor);
        }

        /** The recorded events, oldest first. */
        public synchronized List<AnalyticsAction> getRecordedActions() {
            return new ArrayList<>(recorded);
        }

        synchronized void record(AnalyticsAction action) {
            recorded.add(action);
            if (recorded.size() > MAX_RECORDED) recorded.removeFirst();
        }
    }

    public static Session currentSession = new Session();

    private static final List<ExtendedThirdPartyAnalytics> providers = new ArrayList<>();
    /** Extras each provider was given at the start of a page view, by page view key. */
    private static final Map<String, Map<ExtendedThirdPartyAnalytics, Map<String, String>>> openPageViews = new HashMap<>();

    public static synchronized void registerThirdPartyAnalytics(ExtendedThirdPartyAnalytics provider) {
        providers.add(provider);
    }

    public static synchronized void unregisterThirdPartyAnalytics(ExtendedThirdPartyAnalytics provider) {
        providers.remove(provider);
    }

    public static boolean hasCurrentSession() {
        return currentSession != null;
    }

    public static void registerAction(AnalyticsAction action) {
        if (action == null) return;
        DLog.v("Analytics", action.toString());
        if (currentSession != null) currentSession.record(action);
    }

    public static void registerAction(String action, String value, String major, String minor) {
        registerAction(new AnalyticsAction(action, value, major, minor));
    }

    public static void registerEvent(String major, String minor, String event) {
        registerAction(new AnalyticsAction("EVENT", event, major, minor));
    }

    public static void registerMediaItemClickEvent(String major, String minor, String id, String value) {
        registerAction(new AnalyticsAction("MEDIA_CLICK", value == null ? id : id + ":" + value, major, minor));
    }

    public static void registerCardViewClickEvent(String major, String minor, String typeMinor, String appId) {
        registerAction(new AnalyticsAction("CARD_CLICK", typeMinor + "@" + appId, major, minor));
    }

    /**
     * Records a page view and starts it at every provider with the extras it assembles from
     * extraDataObject. Returns the key that {@link #endPageView(String)} takes.
     */
    public static String startPageView(String major, String minor, Object extraDataObject, Map<String, String> parameters) {
        String key = UUID.randomUUID().toString();
        registerAction(new AnalyticsAction("PAGE_VIEW", parameters == null ? "" : parameters.toString(), major, minor));
        Map<ExtendedThirdPartyAnalytics, Map<String, String>> extrasByProvider = new HashMap<>();
        List<ExtendedThirdPartyAnalytics> current;
        synchronized (AnalyticsManager.class) {
            current = new ArrayList<>(providers);
            openPageViews.put(key, extrasByProvider);
        }
        for (ExtendedThirdPartyAnalytics provider : current) {
            Map<String, String> extras = provider.assembleExtras(extraDataObject);
            extrasByProvider.put(provider, extras);
            provider.startPageView(key, extras);
        }
        return key;
    }

    /** Ends the page view at every provider it was started at; an unknown or null key does nothing. */
    public static void endPageView(String key) {
        if (key == null) return;
        Map<ExtendedThirdPartyAnalytics, Map<String, String>> extrasByProvider;
        synchronized (AnalyticsManager.class) {
            extrasByProvider = openPageViews.remove(key);
        }
        if (extrasByProvider == null) return;
        for (Map.Entry<ExtendedThirdPartyAnalytics, Map<String, String>> entry : extrasByProvider.entrySet()) {
            entry.getKey().endPageView(key, entry.getValue());
        }
    }
}
