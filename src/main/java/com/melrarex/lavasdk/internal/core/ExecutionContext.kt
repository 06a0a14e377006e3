/*
 * Holds the per-operation state built up while a Wrapper block runs: a failure flag with its error
 * messages, named values and debug/info/error log entries. Callers record problems through
 * setError before completion, and complete then chooses a success or failure report through
 * ResultLogger, notifies completionCallback, and removes the context from Wrapper's registry.
 * ServerLogger later reads values and log.
 */
package com.melrarex.lavasdk.internal.core

import com.google.gson.Gson
import com.melrarex.lavasdk.LavaLogLevel
import com.melrarex.lavasdk.ResultListener
import com.melrarex.lavasdk.internal.Wrapper

class ExecutionContext(val contextId: String, val logContext: String, val intentMessage: String? = null) {

    //region values
    var failed = false
        /**
         * Only setError sets this flag, and nothing resets it.
         */
        private set

    val log: ArrayList<LogEntry> = arrayListOf()

    val values = mutableMapOf<String, String>()
    fun <T> addValue(name: String, value: T) {
        // Values are stored as JSON, so addValue("n", 3) stores "3" and a string "abc" stores
        // "\"abc\"". Reusing a name replaces the earlier value.
        values[name] = Gson().toJson(value)
    }
    //endregion

    //region logging
    fun d(msg: String, e: Throwable? = null) {
        CLog.d(msg, e)
        // Each entry is also written to CLog; this list is kept so that ServerLogger can flatten
        // it into the event it sends.
        log.add(LogEntry(msg, LavaLogLevel.DEBUG, e))
    }

    fun e(msg: String, e: Throwable? = null) {
        CLog.e(msg, e)
        log.add(LogEntry(msg, LavaLogLevel.ERROR, e))
    }

    fun i(msg: String) {
        CLog.i(msg)
        log.add(LogEntry(msg, LavaLogLevel.INFO))
    }
    //endregion

    //region completing
    fun complete() {
        if (!failed) {
            // success completion
            ResultLogger.logSuccess(this)
        } else {
            // Unsuccessful completion
            ResultLogger.logFailed(this)
        }


        if (completionCallback != null) {
            if (failed) {
                // joinToString keeps its default ", " separator, so errors ["a","b"] become "a\n,
                // b\n".
                completionCallback?.onResult(
                    false, errors.joinToString { e ->
                        e + "\n"
                    })

            } else {
                completionCallback?.onResult(true, "")
            }
        }

        // drop the context from the registry
        Wrapper.unregisterContext(this)
    }

    /**
     * This overload calls ResultLogger with the result but makes no completionCallback call.
     */
    fun <T> complete(result: T) {
        // success completion
        if (!failed) {
            // log success
            ResultLogger.logSuccess(this, result)

        } else {
            // Unsuccessful completion
            // log error
            ResultLogger.logFailed(this)
        }

        // drop the context from the registry
        Wrapper.unregisterContext(this)
    }
    //endregion

    //region error catch and methods

    var completionCallback: ResultListener? = null

    val errors : ArrayList<String> = arrayListOf()

    fun setError(message: String) {
        failed = true

        errors.add(message)
    }
    //endregion
}
