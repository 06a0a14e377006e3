package com.belravel.integrations.ticketmaster;

import android.util.Log;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads the ticketing config file (JSON) from the config server in the background and keeps it as
 * YCTMPresenceLoginAPIInitializer.instance; keeps the team colour that brands the ticketing screens.
 */
public class TMConfigManager {
    private static int brandColor = -1;

    /**
     * @param onLoaded run on the loading thread once the config is in place; may be null
     */
    public static void init(String configBaseUrl, String tmConfigName, int brandColor, final Runnable onLoaded) {
        TMConfigManager.brandColor = brandColor;
        Request request = new Request.Builder().url(configBaseUrl + tmConfigName).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TMConfigManager", "TM config not loaded", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response r = response) {
                    if (!r.isSuccessful()) throw new IOException("HTTP " + r.code());
                    JSONObject config = new JSONObject(r.body().string());
                    YCTMPresenceLoginAPIInitializer.instance = new YCTMPresenceLoginAPIInitializer(new YCTMPresenceLoginAPIInitializer.Params(config));
                    if (onLoaded != null) onLoaded.run();
                } catch (Exception e) {
                    Log.e("TMConfigManager", "TM config not read", e);
                }
            }
        });
    }

    public static int getBrandColor() {
        return brandColor;
    }
}
