/*
 * Plain classes that Gson reads from and writes to request and response bodies, with property
 * names that are the JSON keys, plus small converters to and from the SDK's public types.
 */
package com.melrarex.lavasdk.internal

import android.os.Build
import com.melrarex.lavasdk.UserProfile
import java.time.Instant

/** Bodies of the Lava HTTP API (snake_case JSON). */
object ApiModels {
    class DeviceInfo(
        val app_version: String,
        val push_token: String?,
        val platform: String,
        val os_version: String,
        val model: String
    )

    /**
     * The platform is fixed as "android"; orEmpty turns a null release or model into an empty
     * string.
     */
    fun toDeviceInfo(appVersion: String, token: String?) =
        DeviceInfo(appVersion, token, "android", Build.VERSION.RELEASE.orEmpty(), Build.MODEL.orEmpty())

    class UserTokenRequest(val appInstallID: String, val device: DeviceInfo, val email: String?)

    class UserToken(val token: String, val expires_at: String?, val user_id: String)

    class UserTokenResponse(val token: String?, val expires_at: String?, val user_id: String?) {
        /**
         * Null unless both token and user_id arrived; a missing expires_at stays null.
         */
        fun toUserToken() = if (token == null || user_id == null) null else UserToken(token, expires_at, user_id)
    }

    /**
     * Only read is non-null; created_at and expires_at are parsed by ApiV2's Instant adapter.
     */
    class Message(
        val message_id: String?,
        val payload: String?,
        val created_at: Instant?,
        val expires_at: Instant?,
        val read: Boolean
    )

    class MessageReadUpdate(val message_ids: List<String>, val read: Boolean)

    class MessageIds(val message_ids: List<String>)

    class UserProfileRaw(val first_name: String?, val last_name: String?, val email: String?) {
        fun toProfile() = UserProfile(first_name, last_name, email)

        companion object {
            fun fromProfile(p: UserProfile) = UserProfileRaw(p.firstName, p.lastName, p.email)
        }
    }

    class TrackEvent(
        val action: String?,
        val category: String?,
        val metadata: Map<String, String>?,
        val path: String?,
        val tags: List<String>?,
        trackerType: String?,
        userParams: Map<String, String>?
    ) {
        /**
         * Declared in the body so Gson writes these as tracker_type and user_params, while the
         * constructor keeps camelCase parameters.
         */
        val tracker_type = trackerType
        val user_params = userParams
    }

    class SdkConfig(val enforce_secure_member_token: Boolean)
}
