/*
 * Turns a public Track into an API TrackEvent and posts it through ApiV2.
 */
package com.melrarex.lavasdk.internal

import com.melrarex.lavasdk.Track
import com.melrarex.lavasdk.internal.core.ExecutionContext

object TrackEventManager {
    fun track(track: Track) {
        Wrapper.execWithCatch({ logCtx -> track(track, logCtx) })
    }

    fun track(track: Track, logCtx: ExecutionContext) {
        logCtx.addValue("track", track)
        // Null metadata becomes empty, and any device_id key in it is replaced, because the
        // right-hand map wins in +.
        val event = ApiModels.TrackEvent(
            action = track.action,
            category = track.category,
            metadata = track.metadata.orEmpty() + mapOf("device_id" to AuthManager.appInstallID),
            path = track.path,
            tags = track.tags,
            trackerType = track.trackerType,
            userParams = track.userParams
        )
        return ApiV2.postTrackEvent(event, logCtx)
    }
}
