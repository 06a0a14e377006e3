package com.belravel.common.android.ads;

import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.network.OkConnectionFactory;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * Loads the preroll ad rules from the content server: GET {@code <base URL>preroll_config}
 * (JSON in the form of {@link PrerollConfig}).
 */
public class AdService {

    static final String PREROLL_CONFIG_PATH = "preroll_config";

    /** Emits the config once; an HTTP or parse failure is an error (callers then use no ads). */
    public static Observable<PrerollConfig> getPrerollConfigObservable() {
        return Observable.fromCallable(new Callable<PrerollConfig>() {
            @Override
            public PrerollConfig call() throws Exception {
                String url = ConnectionFactory.addQueryParameters(ConnectionFactory.fullUrl(PREROLL_CONFIG_PATH), ConnectionFactory.DEFAULT_PARAMETERS);
                PrerollConfig config = new Gson().fromJson(OkConnectionFactory.fetchString(url, ConnectionFactory.DEFAULT_HEADERS), PrerollConfig.class);
                if (config == null) throw new IOException("Empty preroll config");
                return config;
            }
        });
    }
}
