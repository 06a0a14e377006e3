/*
 * Gson target holding a playback id and token; reading either before Gson sets it throws.
 */
package com.belravel.integrations.anvato.model

import com.google.gson.annotations.SerializedName

class PlaybackUrlData {
    @SerializedName("mcpPlaybackId")
    lateinit var mcpPlaybackId: String
    @SerializedName("anvacToken")
    lateinit var anvacToken: String
}
