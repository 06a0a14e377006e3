package com.belravel.integrations.ticketmaster;

import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.network.OkConnectionFactory;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Loads the ticketing configuration file (configBaseUrl + config name, XML) in the background at
 * start-up and keeps it with the brand colour for the ticketing screens.
 */
public class TMConfigManager {

    public interface ConfigListener {
        void onConfigLoaded(Node config);
    }

    private static Node config;
    private static int brandColor;

    public static void init(final String configBaseUrl, final String configName, int color, final ConfigListener listener) {
        brandColor = color;
        Observable.fromCallable(new Callable<Node>() {
            @Override
            public Node call() throws Exception {
                String url = ConnectionFactory.addQueryParameters(configBaseUrl + configName, ConnectionFactory.DEFAULT_PARAMETERS);
                return NodeFactory.nodeFromString(OkConnectionFactory.fetchString(url, ConnectionFactory.DEFAULT_HEADERS));
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Action1<Node>() {
            @Override
            public void call(Node node) {
                config = node;
                if (listener != null) listener.onConfigLoaded(node);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                DLog.e("Ticketing config not loaded", throwable);
            }
        });
    }

    /** The loaded configuration, or null while it is loading or when it failed. */
    public static Node getConfig() {
        return config;
    }

    public static int getBrandColor() {
        return brandColor;
    }
}
