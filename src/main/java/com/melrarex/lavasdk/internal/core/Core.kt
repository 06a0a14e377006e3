/*
 * Provides the SDK's logcat logger, gated by a level that can be set, and the tokens of the
 * running session. A server-chosen log level can be read from the user token. The small types at
 * the end carry log lines and name the error and execution modes used elsewhere.
 */
package com.melrarex.lavasdk.internal.core

import android.util.Base64
import android.util.Log
import com.melrarex.lavasdk.LavaLogLevel
import com.melrarex.lavasdk.internal.AuthManager
import com.melrarex.lavasdk.internal.JsonUtils

/** Logcat logger; lines below the set level are dropped. */
object CLog {
    private const val TAG = "LavaSDK"
    private var level = LavaLogLevel.ERROR

    fun setLogLevel(level: LavaLogLevel) {
        this.level = level
    }

    fun d(msg: String, e: Throwable? = null) {
        if (level <= LavaLogLevel.DEBUG) Log.d(TAG, msg, e)
    }

    fun i(msg: String) {
        if (level <= LavaLogLevel.INFO) Log.i(TAG, msg)
    }

    fun e(msg: String, e: Throwable? = null) {
        // Errors skip the level check and always reach logcat.
        Log.e(TAG, msg, e)
    }
}

/** The tokens of the running session. */
object LavaToken {
    @Volatile var userToken: String? = null
    @Volatile var secureUserToken: String? = null

    /** The "enableLogging" level carried in the user token's payload, or null. */
    val serverLogLevel: LavaLogLevel?
        get() = runCatching {
            // Decodes the second dot-separated segment of the user token as URL-safe base64 into
            // JSON. A null token, a missing segment, bad JSON, a missing field or a name that
            // isn't a LavaLogLevel constant all end as null through runCatching.
            val payload = String(Base64.decode(userToken!!.split('.')[1], Base64.URL_SAFE or Base64.NO_WRAP))
            LavaLogLevel.valueOf(JsonUtils.gson.fromJson(payload, AuthManager.LavaServerLogging::class.java).enableLogging!!)
        }.getOrNull()
}

class LogEntry(val message: String, val level: LavaLogLevel, val error: Throwable? = null)

enum class ErrorMode { RETHROW_EXCEPTIONS, CATCH_EXCEPTIONS }

enum class ExecutionMode { SYNC, ASYNC }
