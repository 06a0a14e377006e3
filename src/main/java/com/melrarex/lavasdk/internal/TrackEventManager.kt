package com.melrarex.lavasdk.internal

import com.melrarex.lavasdk.Track
import com.melrarex.lavasdk.internal.core.ExecutionContext

object TrackEventManager {
    fun track(t: Track) {
        Wrapper.execWithCatch({ logCtx -> track(t, logCtx) })
    }

    fun track(t: Track, logCtx: ExecutionContext) {
        logCtx.addValue("track", t)
        // The Kotlin map plus lets device_id replace any caller-supplied key of that name. Null
        // metadata yields only device_id.
        val event = ApiModels.TrackEvent(
            action = t.action,
            category = t.category,
            metadata = t.metadata.orEmpty() + mapOf("device_id" to AuthManager.appInstallID),
            path = t.path,
            tags = t.tags,
            trackerType = t.trackerType,
            userParams = t.userParams
        )
        return ApiV2.postTrackEvent(event, logCtx)
    }
}
