package com.belravel.common.android.util.config;

import android.os.Looper;

import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.network.OkConnectionFactory;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Named XML configs from the content server ({@code <base URL><name>}, e.g. "audio_config"),
 * kept in memory once loaded.
 */
public class ConfigLoader {

    private static final Map<String, Node> cache = new HashMap<>();

    /**
     * The config, or an empty Node when it cannot be had. Off the main thread it is fetched when
     * not cached; on the main thread the cached copy is returned and a fetch starts in the
     * background.
     */
    public static Node retrieveConfig(final String name) {
        synchronized (cache) {
            if (cache.containsKey(name)) return cache.get(name);
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    load(name);
                }
            }).start();
            return new Node();
        }
        return load(name);
    }

    private static Node load(String name) {
        try {
            String url = ConnectionFactory.addQueryParameters(ConnectionFactory.fullUrl(name), ConnectionFactory.DEFAULT_PARAMETERS);
            Node node = NodeFactory.nodeFromString(OkConnectionFactory.fetchString(url, ConnectionFactory.DEFAULT_HEADERS));
            synchronized (cache) {
                cache.put(name, node);
            }
            return node;
        } catch (Exception e) {
            DLog.e("Config " + name + " not loaded", e);
            return new Node();
        }
    }
}
