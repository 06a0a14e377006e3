// Stand-in for the Nielsen App SDK (a measurement service, not served by any registry). It records what it is sent in
// RECEIVED instead of sending it to Nielsen, keeps the user's opt-out choice in its own preferences, and points at the opt-out
// page whose address the app's string resource nielsen_opt_out_url gives (served by the content server stand-in).
package com.nielsen.app.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppSdk {
    /** What the SDK was sent, e.g. "loadMetadata {...}", "play {...}", "setPlayheadPosition 12", "stop", "end". */
    public static final List<String> RECEIVED = new CopyOnWriteArrayList<>();

    private final JSONObject config;
    private final SharedPreferences prefs;
    private final String optOutUrl;
    private final IAppNotifier notifier;

    public AppSdk(Context context, JSONObject config, IAppNotifier notifier) {
        this.config = config;
        this.notifier = notifier;
        prefs = context.getSharedPreferences("nielsen app sdk", Context.MODE_PRIVATE);
        int urlRes = context.getResources().getIdentifier("nielsen_opt_out_url", "string", context.getPackageName());
        optOutUrl = (urlRes == 0 ? "" : context.getString(urlRes)) + "?appid=" + config.optString("appid");
        RECEIVED.add("config " + config);
    }

    /** Valid when it was given an app id and an app name. */
    public boolean isValid() {
        return !config.optString("appid").isEmpty() && !config.optString("appname").isEmpty();
    }

    public boolean getOptOutStatus() {
        return prefs.getBoolean("opted out", false);
    }

    public String userOptOutURLString() {
        return optOutUrl;
    }

    /** Takes the opt-out page's answer, "nielsenappsdk://1" (opt out) or "nielsenappsdk://0" (opt in); returns whether measuring is on. */
    public boolean userOptOut(String answer) {
        if (answer.endsWith("://1") || answer.endsWith("://0")) {
            prefs.edit().putBoolean("opted out", answer.endsWith("1")).commit();
            notifier.onAppSdkEvent(System.currentTimeMillis(), 0, "opt-out status " + getOptOutStatus());
        }
        return !getOptOutStatus();
    }

    public void loadMetadata(JSONObject metadata) {
        record("loadMetadata " + metadata);
    }

    public void play(JSONObject playOptions) {
        record("play " + playOptions);
    }

    public void setPlayheadPosition(long position) {
        record("setPlayheadPosition " + position);
    }

    public void stop() {
        record("stop");
    }

    public void end() {
        record("end");
    }

    /** An opted-out user is not measured. */
    private void record(String event) {
        if (!getOptOutStatus()) RECEIVED.add(event);
    }
}
