/*
 * An immutable event record whose timestamp is read from the wall clock when the object is built,
 * not when it is registered.
 */
package com.belravel.common.android.analytics;

/**
 * One recorded analytics event: an action name and value within a resource (major/minor).
 */
public class AnalyticsAction {

    public enum ActionType {
        AD_PREROLL_ABORT, VOD_BEGIN, VOD_25, VOD_50, VOD_75, VOD_100
    }

    public final String action;
    public final String value;
    public final String major;
    public final String minor;
    public final long timestamp = System.currentTimeMillis();

    public AnalyticsAction(String action, String value, String major, String minor) {
        this.action = action;
        this.value = value;
        this.major = major;
        this.minor = minor;
    }

    @Override
    public String toString() {
        // Example: action "EVENT", value "tap", major "Home", minor null gives
        // EVENT[Home/null]=tap; an empty value drops the "=" part.
        return action + "[" + major + "/" + minor + "]" + (value == null || value.isEmpty() ? "" : "=" + value);
    }
}
