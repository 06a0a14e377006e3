package com.belravel.common.android.network;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * The one shared OkHttpClient, with a 10 MB HTTP cache in the app's temp directory.
 */
public class OkConnectionFactory {

    private static OkHttpClient client;

    public static synchronized OkHttpClient getCachedClient() {
        if (client == null) {
            File dir = new File(System.getProperty("java.io.tmpdir"), "okhttp-cache");
            client = new OkHttpClient.Builder()
                    .cache(new Cache(dir, 10L * 1024 * 1024))
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }
}
