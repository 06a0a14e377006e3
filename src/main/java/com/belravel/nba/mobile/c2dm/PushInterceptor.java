package com.belravel.nba.mobile.c2dm;

/**
 * Gets the first look at each push message.
 */
public interface PushInterceptor {
    /** Returns true when it handled the message, so no later interceptor sees it. */
    boolean interceptPush(java.util.Map<String, String> data);
}
