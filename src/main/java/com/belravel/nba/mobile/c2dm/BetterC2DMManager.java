package com.belravel.nba.mobile.c2dm;

import com.belravel.common.android.util.DLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Push registration state and routing. The messaging service hands the token to
 * {@link #onNewToken(String)} and each message's data to {@link #onPushReceived(Map)}, which
 * passes it to the registered interceptors in order until one handles it.
 */
public class BetterC2DMManager {

    /** The push token; null until the messaging service reports one. */
    public static String REGISTRATION_KEY;

    private static final List<PushInterceptor> interceptors = new ArrayList<>();

    public static synchronized void registerPushInterceptor(PushInterceptor interceptor) {
        interceptors.add(interceptor);
    }

    public static synchronized void unregisterPushInterceptor(PushInterceptor interceptor) {
        interceptors.remove(interceptor);
    }

    public static void onNewToken(String token) {
        REGISTRATION_KEY = token;
    }

    /** Returns true when an interceptor handled the message. */
    public static boolean onPushReceived(Map<String, String> data) {
        List<PushInterceptor> current;
        synchronized (BetterC2DMManager.class) {
            current = new ArrayList<>(interceptors);
        }
        for (PushInterceptor interceptor : current) {
            if (interceptor.interceptPush(data)) return true;
        }
        DLog.v("Push", "Unhandled push " + data);
        return false;
    }
}
