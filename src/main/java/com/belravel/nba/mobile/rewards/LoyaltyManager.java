/*
 * Reports one rewardable user action to the loyalty endpoint as a JSON POST without waiting for
 * it. reportAction builds the body from the action and the app id, adds the default query
 * parameters to the URL, and enqueues the call on the shared OkHttp client. The caller gets no
 * result: a failure is only logged at verbose level, and a response is closed without being read.
 */
package com.belravel.nba.mobile.rewards;

import android.content.Context;

import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.network.OkConnectionFactory;
import com.belravel.common.android.util.DLog;
import com.belravel.nba.mobile.util.config.Config;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Reports the user's rewardable actions (plays, shares) to the loyalty server, in the background.
 */
public class LoyaltyManager {

    public enum UserActionType { PLAY_VIDEO, LIVE_MEDIA, LIVE_ANGLE, WATCH_REPLAY, LISTEN_POD, TWEET, SHARE_CONTENT }

    /**
     * An action with optional title and minor strings; the one-argument constructor leaves both
     * null.
     */
    public static class UserAction {
        public final UserActionType type;
        public final String title;
        public final String minor;

        public UserAction(UserActionType type, String title, String minor) {
            this.type = type;
            this.title = title;
            this.minor = minor;
        }

        public UserAction(UserActionType type) {
            this(type, null, null);
        }
    }

    public static void reportAction(Context context, UserAction action) {
        Map<String, String> body = new HashMap<>();
        // name() sends the constant exactly as declared, such as LISTEN_POD.
        body.put("action", action.type.name());
        // Null title or minor values stay in the map, but Gson drops null map values by default,
        // so those keys are absent from the JSON.
        body.put("title", action.title);
        body.put("minor", action.minor);
        body.put("application", Config.APP_ID);
        Request request = new Request.Builder()
                .url(ConnectionFactory.addQueryParameters(Config.getBaseUrl() + "loyalty/actions",
                        ConnectionFactory.DEFAULT_PARAMETERS))
                .post(RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(body)))
                .build();
        // enqueue runs the call on OkHttp's dispatcher threads, so reportAction returns at once
        // and the callbacks run off the caller's thread.
        OkConnectionFactory.getCachedClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DLog.v("Loyalty", "report failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing the response releases the connection back to the pool; every status code
                // is handled the same way.
                response.close();
            }
        });
    }
}
