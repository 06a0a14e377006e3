/*
 * Supplies OkHttp interceptors that copy each outgoing request, attach SDK headers, and then pass
 * it down the chain. Every interceptor adds the install-ID device header. They differ in which
 * token they attach and under which header, taking it from AuthManager or from the stored secure
 * member token. The shared add helpers skip null or empty values, so a missing value produces a
 * request without that header rather than an error.
 */
package com.melrarex.lavasdk.internal

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

internal object Middleware {
    private const val LAVA_AUTH = "Lava-Authorization"
    private const val USER_TOKEN = "Lava-User-Token"
    private const val LAVA_DEVICE = "Lava-Device"
    private const val AUTHORIZATION = "Authorization"

    /**
     * Adds the app key, device ID and the current user's token. With no signed-in user the token
     * lookup is null, so only the first two headers are sent.
     */
    class ApiHeaders : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val builder = chain.request().newBuilder()
            addAppKeyHeader(builder)
            addDeviceHeader(builder)
            val token = AuthManager.user?.token
            addTokenHeader(builder, token)
            return chain.proceed(builder.build())
        }
    }

    class TokenHeader : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            // acquireToken runs before the request is copied. A null or empty result leaves the
            // user token header off.
            val token = AuthManager.acquireToken()
            val builder = chain.request().newBuilder()
            addDeviceHeader(builder)
            addTokenHeader(builder, token)
            return chain.proceed(builder.build())
        }
    }

    class SecureMemberTokenHeaders : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            // A null SPManager instance or an unset stored token leaves only the device header on
            // the request.
            val smtoken = SPManager.getInstance()?.secureMemberToken
            val builder = chain.request().newBuilder()
            addDeviceHeader(builder)
            addAuthorizationToken(builder, smtoken)
            return chain.proceed(builder.build())
        }
    }

    // Sends the secure member token in the user token header instead of Authorization
    class SecureMemberTokenLegacyHeaders : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val smtoken = SPManager.getInstance()?.secureMemberToken
            val builder = chain.request().newBuilder()
            addDeviceHeader(builder)
            addTokenHeader(builder, smtoken)
            return chain.proceed(builder.build())
        }
    }

    fun addAppKeyHeader(builder: Request.Builder) {
        val appKey = SPManager.getInstance()?.sdkParams?.appKey
        // addHeader appends rather than replaces, so a header already present on the request is
        // sent twice. For an app key of abc the value is Bearer abc.
        if (!appKey.isNullOrEmpty()) builder.addHeader(LAVA_AUTH, "Bearer $appKey")
    }

    fun addDeviceHeader(builder: Request.Builder) {
        val deviceId = SPManager.getInstance()?.appInstallID
        if (!deviceId.isNullOrEmpty()) builder.addHeader(LAVA_DEVICE, deviceId)
    }

    fun addTokenHeader(builder: Request.Builder, token: String?) {
        if (!token.isNullOrEmpty()) builder.addHeader(USER_TOKEN, token)
    }

    fun addAuthorizationToken(builder: Request.Builder, token: String?) {
        if (!token.isNullOrEmpty()) builder.addHeader(AUTHORIZATION, "Bearer $token")
    }

}
