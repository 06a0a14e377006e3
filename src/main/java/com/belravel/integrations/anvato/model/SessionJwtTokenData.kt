/*
 * Gson target for session JWT claims: region, client, form factor, device, cellular and timing,
 * all held as strings.
 */
package com.belravel.integrations.anvato.model

import com.google.gson.annotations.SerializedName

class SessionJwtTokenData {
    @SerializedName("dmaCode")
    lateinit var dmaCode: String
    @SerializedName("countryCode")
    lateinit var countryCode: String
    @SerializedName("clientId")
    lateinit var clientId: String
    @SerializedName("formFactor")
    lateinit var formFactor: String
    @SerializedName("deviceId")
    lateinit var deviceId: String
    @SerializedName("cellular")
    lateinit var cellular: String
    /**
     * The issued-at and expiry claims stay raw strings, so nothing in this class parses or
     * compares them.
     */
    @SerializedName("iat")
    lateinit var iat: String
    @SerializedName("exp")
    lateinit var exp: String
}
