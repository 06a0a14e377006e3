/*
 * Holds the plumbing the SDK's internals share: the stored login and its expiry check, small
 * listener and style types, and Retrofit callbacks. ResponseCallback turns each Retrofit answer
 * into onSuccess with a body or onFailure with a status code, and the profile callbacks here build
 * on it. AppUtil sends the secure member calls asynchronously through Wrapper.exec, each with a
 * callback from SecureMemberTokenManager. That manager tells every subscribed listener when an
 * answer comes back 401. SingletonCompanion and NetworkUtils keep process-wide state: a lazily
 * created instance, and the ConnectivityManager that isConnected reads.
 */
package com.melrarex.lavasdk.internal

import android.app.Application
import android.net.ConnectivityManager
import androidx.annotation.ColorInt
import com.melrarex.lavasdk.LavaUser
import com.melrarex.lavasdk.ProfileListener
import com.melrarex.lavasdk.SecureMemberTokenExpiryListener
import com.melrarex.lavasdk.UserProfile
import com.melrarex.lavasdk.internal.ApiModels.UserProfileRaw
import com.melrarex.lavasdk.internal.core.ExecutionContext
import com.melrarex.lavasdk.internal.core.ExecutionMode
import java.time.Instant
import java.util.concurrent.CopyOnWriteArraySet
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

data class LavaParams(val appKey: String, val clientId: String, val smallIcon: String)

/** The stored login; expiresAt is an ISO-8601 instant kept as text (plain Gson stores it). */
class AuthedUser(val token: String, val expiresAt: String?, val userId: String, val email: String) {
    /**
     * Returns the token only while expiresAt is present and strictly later than now; with
     * expiresAt null the result is null even though a token is stored.
     */
    val unexpiredToken: String?
        get() = token.takeIf { expiresAt != null && Instant.parse(expiresAt).isAfter(Instant.now()) }
    /**
     * An empty email marks the session as anonymous; any non-empty email, even a blank one, counts
     * as a normal user.
     */
    val isNormalUser get() = email.isNotEmpty()
    val isAnonymous get() = !isNormalUser

    fun toLavaUser() = LavaUser(userId, email, isAnonymous)
}

class UserCredentials(val email: String)

interface RefreshTokenListener {
    fun onTokenRefreshed(success: Boolean)
}

interface InAppPassListener {
    fun onInAppPassFetched(success: Boolean, message: String, html: String?, logCtx: ExecutionContext)
}

/** Style of the notifications shown for Lava pushes. */
class Style(@ColorInt val color: Int?)

/** Splits a Retrofit answer into a body or a status code (-1 when no answer came). */
abstract class ResponseCallback<T> : Callback<T> {
    abstract fun onSuccess(data: T)
    abstract fun onFailure(statusCode: Int)

    override fun onResponse(call: Call<T>, response: Response<T>) {
        val body = response.body()
        // Success needs a 2xx status and a non-null body, so a 204, or any other 2xx that has no
        // body, goes to onFailure with its own code.
        if (response.isSuccessful && body != null) onSuccess(body) else onFailure(response.code())
    }

    /**
     * No answer at all (a network error, a cancelled call or a body that can't be converted) is
     * reported as -1, so subclasses have one failure path.
     */
    override fun onFailure(call: Call<T>, t: Throwable) = onFailure(-1)
}

class ProfileDataCallback(private val listener: ProfileListener) : ResponseCallback<UserProfileRaw>() {
    override fun onSuccess(data: UserProfileRaw) = listener.onProfile(true, "", data.toProfile())
    override fun onFailure(statusCode: Int) = listener.onProfile(false, "statusCode: $statusCode", null)
}

class UpdateProfileCallback(
    private val logCtx: ExecutionContext,
    private val profile: UserProfile,
    private val listener: ProfileListener?
) : ResponseCallback<Unit>() {
    override fun onSuccess(data: Unit) {
        // The update call returns no body, so the listener is handed back the profile that was
        // sent.
        listener?.onProfile(true, "", profile)
    }

    override fun onFailure(statusCode: Int) {
        logCtx.setError("updateProfile statusCode: $statusCode")
        listener?.onProfile(false, "statusCode: $statusCode", null)
    }
}

/** A lazy singleton made from the argument of the first getInstance(arg). */
open class SingletonCompanion<T, A>(private val creator: (A) -> T) {
    /**
     * Volatile lets the unsynchronized readers below see an instance once getInstance(arg) has
     * stored it.
     */
    @Volatile private var created: T? = null

    /**
     * Java sees this getter as instanceOrNull, because getInstance() is already the name of the
     * function below.
     */
    @get:JvmName("instanceOrNull")
    val instance: T? get() = created

    fun getInstance(): T? = created

    /**
     * Synchronized, so two threads can't both build an instance. After the first success the
     * argument is ignored: getInstance(a) then getInstance(b) both return the object built from a.
     */
    @Synchronized
    fun getInstance(arg: A): T = created ?: creator(arg).also { created = it }
}

/** The secure member session on the server: log in or out, and the config read with it. */
internal object AppUtil {
    fun sendLogout() = Wrapper.exec({ ctx ->
        ApiV2.logout(SecureMemberTokenManager.callback(ctx) {}, ctx)
    }, executionMode = ExecutionMode.ASYNC)

    fun setLoginUser(token: String) = Wrapper.exec({ ctx ->
        ctx.addValue("tokenLength", token.length)
        ApiV2.loginSecureMember(SecureMemberTokenManager.callback(ctx) {}, ctx)
    }, executionMode = ExecutionMode.ASYNC)

    fun fetchConfig(params: LavaParams?) = Wrapper.exec({ ctx ->
        ApiV2.getConfig(params?.clientId, SecureMemberTokenManager.callback(ctx) {
            // Stores the server's enforce flag; if SPManager hasn't been created yet, the flag is
            // dropped.
            SPManager.instance?.enforceSecureMemberToken = it.enforce_secure_member_token
        }, ctx)
    }, executionMode = ExecutionMode.ASYNC)
}

/** Listeners told when the server refuses the secure member token (HTTP 401). */
object SecureMemberTokenManager {
    /**
     * A copy-on-write set: adding the same listener twice keeps one entry, and listeners may
     * subscribe or unsubscribe while onFailure is iterating.
     */
    private val listeners = CopyOnWriteArraySet<SecureMemberTokenExpiryListener>()

    fun subscribeSecureMemberToken(l: SecureMemberTokenExpiryListener) {
        listeners.add(l)
    }

    fun unsubscribeSecureMemberToken(l: SecureMemberTokenExpiryListener) {
        listeners.remove(l)
    }

    /**
     * Bodies go to onDone and failures go to onFailure below, so every caller gets the 401
     * handling without writing its own.
     */
    internal fun <T> callback(ctx: ExecutionContext, onDone: (T) -> Unit) = object : ResponseCallback<T>() {
        override fun onSuccess(data: T) = onDone(data)

        override fun onFailure(statusCode: Int) = onFailure(statusCode, ctx)
    }

    internal fun onFailure(statusCode: Int, ctx: ExecutionContext) {
        // Only 401 counts as an expired token; other codes and -1 leave the context and the
        // listeners untouched.
        if (statusCode != 401) return
        ctx.setError("secure member token expired")
        listeners.forEach { it.onSecureMemberTokenExpired() }
    }
}

object NetworkUtils {
    private var connectivity: ConnectivityManager? = null

    /**
     * Reads true until monitorNetworkConnectivity has stored the manager.
     */
    val isConnected: Boolean
        get() = connectivity?.activeNetworkInfo?.isConnected ?: true

    fun monitorNetworkConnectivity(app: Application) {
        connectivity = app.getSystemService(ConnectivityManager::class.java)
    }
}
