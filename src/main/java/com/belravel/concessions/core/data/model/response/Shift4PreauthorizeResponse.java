package com.belravel.concessions.core.data.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * The i4Go server (URL ending in "/") and the access block of one card entry.
 */
public class Shift4PreauthorizeResponse {
    @SerializedName("url")
    private String mUrl;
    @SerializedName("accessBlock")
    private String mAccessBlock;

    public String getmUrl() {
        return mUrl;
    }

    public String getmAccessBlock() {
        return mAccessBlock;
    }
}
