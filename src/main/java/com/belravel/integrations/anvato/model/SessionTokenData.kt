/*
 * Holds a session token mapped from JSON key session_token, next to an auth token.
 */
package com.belravel.integrations.anvato.model

import com.google.gson.annotations.SerializedName

class SessionTokenData {
    @SerializedName("session_token")
    lateinit var sessionToken: String
    lateinit var authToken: AuthTokenData
}
