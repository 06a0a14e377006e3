/*
 * Obtains user tokens from the auth API and keeps the resulting user in SPManager.instance, so the
 * rest of the SDK can read it through the user, lavaUser and appInstallID getters. login sends a
 * request without waiting, refreshToken does the same and reports to a RefreshTokenListener, and
 * acquireToken returns a cached token or else fetches one on the calling thread. Every request is
 * built from appInstallID, device info and an optional email. Every response goes through
 * updateUser, which stores or clears the user, and the new token is then copied into
 * LavaToken.userToken.
 */
package com.melrarex.lavasdk.internal

import androidx.annotation.VisibleForTesting
import com.melrarex.lavasdk.ResultListener
import com.melrarex.lavasdk.internal.ApiModels.UserTokenRequest
import com.melrarex.lavasdk.internal.ApiModels.UserTokenResponse
import com.melrarex.lavasdk.internal.core.ExecutionContext
import com.melrarex.lavasdk.internal.core.LavaToken
import com.melrarex.lavasdk.internal.core.ServerLogger
import java.io.IOException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal object AuthManager {

  /**
   * The email is sent exactly as given, and the response handler later saves it as the stored
   * credentials.
   */
  fun login(email: String?, listener: ResultListener?) =
    getToken(getTokenRequest(email), listener)

  /**
   * The stored email is reused, so a refresh keeps the same account, and logCtx is completed in
   * both callback branches.
   */
  internal fun refreshToken(listener: RefreshTokenListener, logCtx: ExecutionContext) {
    val request = getExistingTokenRequest()
    val call = ApiV2.appKeyAuthClient.getToken(getExistingTokenRequest())
    call.enqueue(refreshTokenCallback(call, logCtx, request, listener))
  }

  /**
   * A stored email that is null or empty becomes null, so the request carries no email.
   */
  private fun getExistingTokenRequest(): UserTokenRequest =
    getTokenRequest(
      SPManager.instance?.userCredentials?.email.takeIf { !it.isNullOrEmpty() })

  private fun getTokenRequest(email: String?) =
    UserTokenRequest(appInstallID, DeviceManager.getDeviceInfo(), email)

  /**
   * Synchronized on the object, so concurrent callers run one at a time and a later caller finds
   * the token the earlier one stored instead of sending another request.
   */
  @Synchronized
  fun acquireToken(): String? {
    val user = user
    // When unexpiredToken is non-null it is returned at once, and the blocking fetch below is
    // skipped.
    user?.unexpiredToken?.let { return it }
    return Wrapper.retVal(acquireTokenTask(user))
  }

  /**
   * When offline, the listener gets a failure and no request is sent; the listener may be null.
   */
  private fun getToken(request: UserTokenRequest, listener: ResultListener?) =
    Wrapper.execWithCatch({ logCtx ->
      if (!NetworkUtils.isConnected) listener?.onResult(
        false, "The Internet connection appears to be offline.")
      else ApiV2.appKeyAuthClient.getToken(request).enqueue(
      object : Callback<UserTokenResponse> {

        override fun onResponse(
          call: Call<UserTokenResponse>,
          response: Response<UserTokenResponse>
        ) {
          logCtx.addValue("email", request.email)
          // This also runs for unsuccessful statuses, and in that case it clears the stored user.
          updateUser(request.email, response)
          SPManager.instance?.run {
            // The credentials are replaced on every response, and a null or empty email clears
            // them, so later refreshes go out without an email.
            userCredentials = request.email.takeUnless { it.isNullOrEmpty() }?.let { UserCredentials(it) }
            LavaToken.apply {
              userToken = this@run.user?.token
              secureUserToken = secureMemberToken
              serverLogLevel?.let { ServerLogger.configLogLevel = it }
            }
          }
          logCtx.d("Debug Console URL: ${ApiV2.getDebugConsoleUrl(user?.userId)}")
          // The listener receives the HTTP success flag and the status message.
          listener?.onResult(response.isSuccessful, response.message())
        }

        override fun onFailure(
          call: Call<UserTokenResponse>,
          t: Throwable
        ) {
          logCtx.e("getToken failed", t)
          // Transport errors report the throwable's message, or "failure" when it has none.
          listener?.onResult(false, t.message ?: "failure")
        }
      })
    })

  data class LavaServerLogging(val enableLogging: String?)

  // Stores the returned user on success, otherwise clears the stored user.
  private fun updateUser(email: String?, response: Response<UserTokenResponse>) {
    (if (response.isSuccessful) response.body()?.toUserToken() else null)
      ?.let { token -> AuthedUser(token.token, token.expires_at, token.user_id, email.orEmpty()) }
      ?.also {
        SPManager.instance?.user = it
        // Device info is posted only when a user token was actually stored.
        DeviceManager.sendDeviceInfo()
      } ?: run { SPManager.instance?.user = null }
  }

  /** Fetches a token at once (on the caller's thread) and stores the user; null when none came. */
  private fun acquireTokenTask(user: AuthedUser?): (ExecutionContext) -> String? = { logCtx ->
    logCtx.addValue("hadUser", user != null)
    val request = getExistingTokenRequest()
    try {
      // execute() blocks the current thread, and only IOException is caught here.
      updateUser(request.email, ApiV2.appKeyAuthClient.getToken(request).execute())
    } catch (e: IOException) {
      // On IOException the stored user is left as it was, so any earlier token is returned below.
      logCtx.setError("acquireToken failed: $e")
    }
    this.user?.token.also { LavaToken.userToken = it }
  }

  private fun refreshTokenCallback(
    call: Call<UserTokenResponse>,
    logCtx: ExecutionContext,
    request: UserTokenRequest,
    listener: RefreshTokenListener
  ) = object : Callback<UserTokenResponse> {
    override fun onResponse(c: Call<UserTokenResponse>, response: Response<UserTokenResponse>) {
      updateUser(request.email, response)
      // After an unsuccessful response, updateUser has cleared the user, so this sets
      // LavaToken.userToken to null.
      LavaToken.userToken = user?.token
      listener.onTokenRefreshed(response.isSuccessful)
      // logCtx is completed only after the listener has been told.
      logCtx.complete()
    }

    override fun onFailure(c: Call<UserTokenResponse>, t: Throwable) {
      // The URL comes from the outer call captured at creation, not from the callback's own call.
      logCtx.setError("${call.request().url()}: $t")
      listener.onTokenRefreshed(false)
      logCtx.complete()
    }
  }

  @VisibleForTesting
  val user get() = SPManager.instance?.user

  val lavaUser get() = user?.toLavaUser()

  /**
   * Empty when the store or its install ID is missing.
   */
  val appInstallID get() = SPManager.instance?.appInstallID.orEmpty()
}
