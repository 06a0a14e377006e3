/*
 * Builds Retrofit clients over OkHttp and Gson that differ only in the header interceptor each
 * adds, and exposes one function per endpoint. Every endpoint function except postTrackEvent
 * enqueues through send. send records HTTP errors and failures on the caller's ExecutionContext,
 * forwards the result to the caller's Callback and then completes the context. postTrackEvent
 * instead picks its client by event kind and reports problems only to CLog. The clients are
 * created lazily, so each reads the base URL at its first use.
 */
package com.melrarex.lavasdk.internal

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.melrarex.lavasdk.R
import com.melrarex.lavasdk.internal.ApiModels.DeviceInfo
import com.melrarex.lavasdk.internal.ApiModels.Message
import com.melrarex.lavasdk.internal.ApiModels.MessageIds
import com.melrarex.lavasdk.internal.ApiModels.MessageReadUpdate
import com.melrarex.lavasdk.internal.ApiModels.SdkConfig
import com.melrarex.lavasdk.internal.ApiModels.TrackEvent
import com.melrarex.lavasdk.internal.ApiModels.UserProfileRaw
import com.melrarex.lavasdk.internal.ApiModels.UserTokenRequest
import com.melrarex.lavasdk.internal.ApiModels.UserTokenResponse
import com.melrarex.lavasdk.internal.core.CLog
import com.melrarex.lavasdk.internal.core.ExecutionContext
import java.time.Instant
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The Lava HTTP API. Each call completes its log context when the answer arrives. */
internal object ApiV2 {
    interface AuthClient {
        @POST("v2/auth/token") fun getToken(@Body request: UserTokenRequest): Call<UserTokenResponse>
    }

    /**
     * Endpoints sent through tokenClient, or through logClient for server log events.
     */
    interface Client {
        @POST("v2/devices") fun postDevice(@Body info: DeviceInfo): Call<Unit>
        @GET("v2/inbox/messages") fun getMessages(): Call<List<Message>>
        @POST("v2/inbox/messages/read") fun postMessagesRead(@Body update: MessageReadUpdate): Call<Unit>
        @POST("v2/inbox/messages/delete") fun batchDeleteMessages(@Body ids: MessageIds): Call<Unit>
        @GET("v2/profile") fun getUserProfile(): Call<UserProfileRaw>
        @POST("v2/profile") fun postUserProfile(@Body raw: UserProfileRaw): Call<Unit>
        @POST("v2/track") fun postTrackEvent(@Body event: TrackEvent): Call<Unit>
        @POST("v2/auth/logout") fun logout(): Call<Unit>
    }

    interface MemberClient {
        @POST("v2/auth/secure-member") fun login(): Call<Unit>
        @GET("v2/config") fun getConfig(@Query("client_id") clientId: String?): Call<SdkConfig>
        @GET("v2/passes") fun getPass(@Query("id") passId: String?): Call<ResponseBody>
    }

    /**
     * Only deserializes Instant. Instant.parse needs ISO-8601 text with an offset such as Z; any
     * other text throws during conversion, and Retrofit passes that to onFailure.
     */
    private val gson = GsonBuilder()
        .registerTypeAdapter(Instant::class.java, JsonDeserializer { json, _, _ -> Instant.parse(json.asString) })
        .create()

    /**
     * reified lets T::class.java name the interface; each client gets its own OkHttpClient and so
     * its own connection pool.
     */
    private inline fun <reified T> client(interceptor: Interceptor): T = Retrofit.Builder()
        .baseUrl(getBaseUrl())
        .client(OkHttpClient.Builder().addInterceptor(interceptor).build())
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build().create(T::class.java)

    /**
     * Public, and no function here wraps it, so its calls bypass send's handling of the log
     * context.
     */
    val appKeyAuthClient by lazy { client<AuthClient>(Middleware.ApiHeaders()) }
    private val tokenClient by lazy { client<Client>(Middleware.TokenHeader()) }
    // Server log events carry the cached token only, so posting one never fetches a token (and logs again)
    private val logClient by lazy { client<Client>(Middleware.ApiHeaders()) }
    private val memberClient by lazy { client<MemberClient>(Middleware.SecureMemberTokenHeaders()) }
    private val legacyMemberClient by lazy { client<MemberClient>(Middleware.SecureMemberTokenLegacyHeaders()) }

    /**
     * The caller's callback runs before complete, so anything it adds to the context, such as the
     * inbox callbacks' setError, is recorded first.
     */
    private fun <T> Call<T>.send(cb: Callback<T>, logCtx: ExecutionContext) = enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            // A non-2xx reply is still passed on as a response; only the context records it, for
            // example as the URL followed by ": HTTP 404".
            if (!response.isSuccessful) logCtx.setError("${call.request().url()}: HTTP ${response.code()}")
            cb.onResponse(call, response)
            logCtx.complete()
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            // Network and conversion failures record the URL and the throwable's text.
            logCtx.setError("${call.request().url()}: $t")
            cb.onFailure(call, t)
            logCtx.complete()
        }
    })

    fun postDevice(info: DeviceInfo, cb: Callback<Unit>, ctx: ExecutionContext) =
        tokenClient.postDevice(info).send(cb, ctx)

    fun getMessages(cb: Callback<List<Message>>, logCtx: ExecutionContext) =
        tokenClient.getMessages().send(cb, logCtx)

    fun postMessagesRead(update: MessageReadUpdate, cb: Callback<Unit>, logCtx: ExecutionContext) =
        tokenClient.postMessagesRead(update).send(cb, logCtx)

    fun batchDeleteMessages(ids: MessageIds, cb: Callback<Unit>, logCtx: ExecutionContext) =
        tokenClient.batchDeleteMessages(ids).send(cb, logCtx)

    fun getUserProfile(cb: Callback<UserProfileRaw>, logCtx: ExecutionContext) =
        tokenClient.getUserProfile().send(cb, logCtx)

    fun postUserProfile(raw: UserProfileRaw, cb: Callback<Unit>, logCtx: ExecutionContext) =
        tokenClient.postUserProfile(raw).send(cb, logCtx)

    fun logout(cb: Callback<Unit>, logCtx: ExecutionContext) = tokenClient.logout().send(cb, logCtx)

    fun loginSecureMember(cb: Callback<Unit>, logCtx: ExecutionContext) = memberClient.login().send(cb, logCtx)

    fun getConfig(clientId: String?, cb: Callback<SdkConfig>, logCtx: ExecutionContext) =
        memberClient.getConfig(clientId).send(cb, logCtx)

    /** The pass is fetched with the secure member token, as a Bearer value once the config enforces it. */
    fun getPass(passId: String?, cb: Callback<ResponseBody>, logCtx: ExecutionContext) =
        (if (SPManager.instance?.enforceSecureMemberToken == true) memberClient else legacyMemberClient)
            .getPass(passId).send(cb, logCtx)

    fun postTrackEvent(event: TrackEvent, ctx: ExecutionContext) {
        // Adding tracker_type is the only use of ctx; the call's outcome never reaches it.
        ctx.addValue("tracker_type", event.tracker_type)
        (if (Wrapper.isServerLogEvent(event)) logClient else tokenClient).postTrackEvent(event).enqueue(object : Callback<Unit> {
            // There is no caller callback here: a non-2xx status is only written to CLog.
            override fun onResponse(call: Call<Unit>, response: Response<Unit>) {
                if (!response.isSuccessful) CLog.e("postTrackEvent: HTTP ${response.code()}")
            }

            override fun onFailure(call: Call<Unit>, t: Throwable) = CLog.e("postTrackEvent failed", t)
        })
    }

    /**
     * Empty when SPManager has no instance or context. Retrofit requires a base URL ending in a
     * slash, which the resource value must provide.
     */
    fun getBaseUrl(): String = SPManager.instance?.appContext?.getString(R.string.lava_base_url).orEmpty()

    /**
     * Relies on the base URL's trailing slash; a null userId leaves the last segment empty, and
     * "u1" gives the base followed by console/users/u1.
     */
    fun getDebugConsoleUrl(userId: String?) = "${getBaseUrl()}console/users/${userId.orEmpty()}"
}
