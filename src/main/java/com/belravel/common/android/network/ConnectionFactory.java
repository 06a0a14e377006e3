package com.belravel.common.android.network;

import android.net.Uri;
import android.os.Build;

import com.belravel.nba.mobile.util.config.Config;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query parameters and headers sent with every content request.
 */
public class ConnectionFactory {

    public static final Map<String, String> DEFAULT_PARAMETERS;
    public static final Map<String, String> DEFAULT_HEADERS;

    static {
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("platform", "android");
        parameters.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
        DEFAULT_PARAMETERS = Collections.unmodifiableMap(parameters);

        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("X-App-Platform", "android");
        DEFAULT_HEADERS = Collections.unmodifiableMap(headers);
    }

    /** A URL with a scheme as it is; a path (leading "/" or not) under the content base URL. */
    public static String fullUrl(String pathOrUrl) {
        if (Uri.parse(pathOrUrl).getScheme() != null) return pathOrUrl;
        return Config.getBaseUrl() + (pathOrUrl.startsWith("/") ? pathOrUrl.substring(1) : pathOrUrl);
    }

    /** Appends the parameters URL-encoded; entries with a null value are left out. */
    public static String addQueryParameters(String url, Map<String, String> parameters) {
        if (parameters == null || parameters.isEmpty()) return url;
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build().toString();
    }
}
