/*
 * Runs profile read and update requests through Wrapper.execWithCatch in async mode. Both are
 * refused for anonymous users; otherwise they are handed to ApiV2 with callbacks that report to
 * the listener.
 */
package com.melrarex.lavasdk.internal

import com.melrarex.lavasdk.ProfileListener
import com.melrarex.lavasdk.UserProfile
import com.melrarex.lavasdk.internal.core.ExecutionMode

internal object ProfileManager {

    fun getProfileData(listener: ProfileListener) {
        Wrapper.execWithCatch (
            { logCtx ->
                if (AuthManager.user?.isAnonymous == true) {
                    logCtx.setError("Invoked for anonymous user")
                    logCtx.complete()
                    listener.onProfile(false, "anon user", null)
                } else {
                    ApiV2.getUserProfile(ProfileDataCallback(listener), logCtx = logCtx)
                }
            },
            executionMode = ExecutionMode.ASYNC
        )
    }

    fun updateProfile(profile: UserProfile, listener: ProfileListener?) {
        Wrapper.execWithCatch (
            { logCtx ->
                if (AuthManager.user?.isAnonymous == true) {
                    logCtx.setError("Invoked for anonymous user")
                    logCtx.complete()
                    // The listener is optional here, so with a null listener the refusal is
                    // recorded only in the log context.
                    listener?.onProfile(false, "anon user", null)
                } else {
                    ApiV2.postUserProfile(ApiModels.UserProfileRaw.fromProfile(profile), UpdateProfileCallback(logCtx, profile, listener), logCtx = logCtx)
                }
            },
            executionMode = ExecutionMode.ASYNC
        )
    }
}
