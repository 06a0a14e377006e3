/*
 * Sends one context report as a tracking event if its level passes configLogLevel. Before posting,
 * it adds the level, message, device id, exception details and flattened log to the context's own
 * values map.
 */
package com.melrarex.lavasdk.internal.core

import com.melrarex.lavasdk.LavaLogLevel
import com.melrarex.lavasdk.internal.ApiModels
import com.melrarex.lavasdk.internal.ApiV2
import com.melrarex.lavasdk.internal.AuthManager
import com.melrarex.lavasdk.internal.Wrapper
import java.util.UUID

internal object ServerLogger {
    internal var configLogLevel = LavaLogLevel.ERROR


    internal fun sendToServer(
        eventLogLevel: LavaLogLevel,
        ctx: ExecutionContext,
        message: String,
        e: Throwable? = null
    ) {
        // With the default ERROR threshold, any level ordered below ERROR is dropped here.
        if (eventLogLevel < configLogLevel) return

        // This is the context's own map, not a copy, so the added keys remain in ctx.values and
        // are overwritten by later sends.
        val trackerValues = ctx.values
        trackerValues["logLevel"] = eventLogLevel.toString()
        trackerValues["message"] = message
        trackerValues["device_id"] = AuthManager.appInstallID
        if (e != null) {
            trackerValues["exception"] = e.localizedMessage ?: e.toString()
            trackerValues["exceptionStackTrace"] = e.stackTraceToString()
        }

        if (ctx.log.isNotEmpty()) {
            // Each entry becomes "LEVEL message errorMessage", and "null" appears when there is no
            // error; the list is then stored as one JSON array string.
            trackerValues["log"] = ResultLogger.convertToString(ctx.log.map { l -> "${l.level} ${l.message} ${l.error?.localizedMessage}" })
        }

        // The post runs with a fresh context that is never registered in Wrapper, rather than with
        // the context being reported.
        val dummyContext = ExecutionContext(UUID.randomUUID().toString(), "")

        val trackEvent = ApiModels.TrackEvent(ctx.logContext, Wrapper.WRAPPER_TRACKER_CATEGORY, null, null, null, Wrapper.WRAPPER_TRACKER_TYPE, ctx.values)
        ApiV2.postTrackEvent(trackEvent, dummyContext)
    }
}
