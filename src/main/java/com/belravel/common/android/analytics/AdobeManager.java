/*
 * Every public tracking method hands an event name and its arguments to log, which writes them as
 * one line through DLog.v under TAG while ADOBE_ENABLED is true. No state is kept between calls,
 * so the video and audio methods can be called in any order, and nothing checks that a load comes
 * before a play or an unload.
 */
package com.belravel.common.android.analytics;

import com.belravel.common.android.util.DLog;

import java.util.HashMap;

/**
 * Stand-in for the Adobe analytics and media-heartbeat SDK (an analytics service, not rebuilt):
 * each call is written to the log and nothing is sent.
 */
public class AdobeManager {

    private static final String TAG = "Adobe";

    /**
     * Public and mutable: YinzActivity checks it before calling trackPageView, and log checks it
     * again on every call, so clearing it silences every later line.
     */
    public static boolean ADOBE_ENABLED = true;

    /** A screen that adds its loaded data to the Adobe page view. */
    public interface LoadingAdobeTracker {
        /**
         * YinzActivity.getAdobeExtraVars returns this map for screens that implement the
         * interface, and it reaches trackPageView as extraVars.
         */
        HashMap<String, String> getLoadedAdobeExtraVars();
    }

    private static void log(String event, Object... args) {
        if (!ADOBE_ENABLED) return;
        StringBuilder line = new StringBuilder(event);
        // Each argument goes through StringBuilder.append(Object), so a null prints as "null" and
        // a map prints as its toString; for example log("videoTime", 1500) writes "videoTime
        // 1500".
        for (Object arg : args) line.append(' ').append(arg);
        DLog.v(TAG, line.toString());
    }

    public static void trackPageView(String page, String detail, HashMap<String, String> extraVars) {
        log("pageView", page, detail, extraVars);
    }

    public static void setHeartbeatChannel(String channel) {
        log("videoChannel", channel);
    }

    /**
     * The on-demand load takes an int duration in milliseconds, while the live variant below takes
     * a double length; both are logged as given.
     */
    public static void trackHeartbeatVideoLoad(String major, String title, String adobeId, int durationMs, String publisher) {
        log("videoLoad", major, title, adobeId, durationMs, publisher);
    }

    public static void trackHeartbeatVideoLoadLive(String major, String title, String adobeId, double length, String publisher) {
        log("videoLoadLive", major, title, adobeId, length, publisher);
    }

    public static void trackHeartbeatVideoPlay() {
        log("videoPlay");
    }

    public static void trackHeartbeatVideoSeekEnd() {
        log("videoSeekEnd");
    }

    public static void trackHeartbeatVideoComplete() {
        log("videoComplete");
    }

    public static void trackHeartbeatVideoUnload() {
        log("videoUnload");
    }

    public static void updateHeartbeatPlaybackTime(int positionMs) {
        log("videoTime", positionMs);
    }

    public static void trackAudioHeartbeatLoad(String major, String title, String adobeId, int durationMs) {
        log("audioLoad", major, title, adobeId, durationMs);
    }

    public static void trackAudioHeartbeatPlay() {
        log("audioPlay");
    }

    public static void trackAudioHeartbeatPause() {
        log("audioPause");
    }

    public static void trackAudioHeartbeatComplete() {
        log("audioComplete");
    }

    public static void trackAudioHeartbeatUnload() {
        log("audioUnload");
    }

    public static void trackAudioHeartbeatSeekStart() {
        log("audioSeekStart");
    }

    public static void trackAudioHeartbeatSeekEnd() {
        log("audioSeekEnd");
    }

    public static void trackAudioHeartbeatBufferStart() {
        log("audioBufferStart");
    }

    public static void trackAudioHeartbeatBufferEnd() {
        log("audioBufferEnd");
    }

    public static void updateAudioHeartbeatTime(int positionMs) {
        log("audioTime", positionMs);
    }
}
