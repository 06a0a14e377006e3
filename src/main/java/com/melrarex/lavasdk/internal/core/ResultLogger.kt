/*
 * Turns a context's outcome into one log line of the form "<logContext> <intent >STATUS detail",
 * writes it to CLog, prints each stored value, and forwards the same message to ServerLogger.
 * Exceptions and failures are sent at ERROR level, and successes at INFO.
 */
package com.melrarex.lavasdk.internal.core

import com.google.gson.Gson
import com.melrarex.lavasdk.LavaLogLevel

object ResultLogger {
    private const val SUCCEEDED = "SUCCEEDED"
    private const val FAILED = "ERROR"
    private const val ERROR = "ERROR"

    internal fun <T> convertToString(value: T?): String {
        // A null value becomes the literal "Void" rather than Gson's "null".
        return if (value != null) {
            Gson().toJson(value)
        } else {
            "Void"
        }
    }

    fun logException(ctx: ExecutionContext, e: Throwable) {

        // Example: logContext "Foo.bar", intent "load", exception message "timeout" gives "Foo.bar
        // load ERROR timeout".
        val message = "${ctx.logContext} ${getIntentMessage(ctx)}$ERROR ${e.localizedMessage}"

        CLog.e(
            message,
            e
        )

        logValues(ctx)

        ServerLogger.sendToServer(LavaLogLevel.ERROR, ctx, message, e)
    }

    fun logFailed(ctx: ExecutionContext) {

        // Errors are joined the same way as in ExecutionContext.complete, so each message ends in
        // a newline followed by ", ".
        val message = "${ctx.logContext} ${getIntentMessage(ctx)}$ERROR ${
            ctx.errors.joinToString { e ->
                e + "\n"
            }
        }"
        CLog.e(message)

        logValues(ctx)

        ServerLogger.sendToServer(LavaLogLevel.ERROR, ctx, message)
    }

    fun logSuccess(ctx: ExecutionContext) {

        val message = "${ctx.logContext} ${getIntentMessage(ctx)}$SUCCEEDED"
        CLog.i(message)

        logValues(ctx)

        ServerLogger.sendToServer(LavaLogLevel.INFO, ctx, message)
    }

    fun <T> logSuccess(ctx: ExecutionContext, result: T) {

        val retVal = convertToString(result)

        val message = "${ctx.logContext} ${getIntentMessage(ctx)}$SUCCEEDED: $retVal"
        CLog.i(message)

        logValues(ctx)

        ServerLogger.sendToServer(LavaLogLevel.INFO, ctx, message)
    }

    private fun getIntentMessage(ctx: ExecutionContext): String {
        return if (ctx.intentMessage != null) {
            // Both null and empty intents yield ""; any other intent gets a trailing space so that
            // the status word is not glued to it.
            if (ctx.intentMessage.isEmpty())
                ""
            else
                "${ctx.intentMessage} "
        } else {
            ""
        }

    }

    private fun logValues(ctx: ExecutionContext) {
        // This runs before sendToServer, so the keys ServerLogger adds appear here only on a later
        // report for the same context.
        ctx.values.forEach { (key, value) ->
            CLog.i("          $key: $value")
        }
    }
}
