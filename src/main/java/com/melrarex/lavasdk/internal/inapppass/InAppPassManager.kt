/*
 * Opens the in-app pass screen and loads its page. showInAppPass starts InAppPassActivity with the
 * link as an extra. loadPass, given that activity, takes the pass id from the link and fetches the
 * page asynchronously. The HTML, or the failure status, goes back to the activity's
 * onInAppPassFetched together with the log context. InAppPassJsHandler is the base of the page's
 * script bridge, and each of its hooks only logs unless it is overridden.
 */
package com.melrarex.lavasdk.internal.inapppass

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.melrarex.lavasdk.internal.ApiV2
import com.melrarex.lavasdk.internal.ResponseCallback
import com.melrarex.lavasdk.internal.SecureMemberTokenManager
import com.melrarex.lavasdk.internal.Wrapper
import com.melrarex.lavasdk.internal.core.CLog
import com.melrarex.lavasdk.internal.core.ExecutionMode
import okhttp3.ResponseBody

class InAppPassManager private constructor() {
    fun showInAppPass(ctx: Context, passId: String?) = Wrapper.exec({
        val intent = Intent(ctx, InAppPassActivity::class.java).putExtra("DATA_KEY", passId)
        // Android refuses to start an activity from a non-Activity context unless the intent asks
        // for a new task.
        if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ctx.startActivity(intent)
    })

    /** Fetches the pass page named by the activity's link (lava://pass/<id> or a bare id). */
    fun loadPass(activity: InAppPassActivity) = Wrapper.exec({ logCtx ->
        val passId = activity.deepLinkData?.let { Uri.parse(it).lastPathSegment }
        // lastPathSegment gives 42 both for a pass link ending in /42 and for a bare 42, and null
        // for a pass link with no path.
        logCtx.addValue("passId", passId)
        ApiV2.getPass(passId, object : ResponseCallback<ResponseBody>() {
            // string() reads the whole body into memory before handing it on.
            override fun onSuccess(data: ResponseBody) =
                activity.onInAppPassFetched(true, "", data.string(), logCtx)

            override fun onFailure(statusCode: Int) {
                // A 401 first tells the token-expiry listeners, and then the activity gets the
                // failure.
                SecureMemberTokenManager.onFailure(statusCode, logCtx)
                activity.onInAppPassFetched(false, "statusCode: $statusCode", null, logCtx)
            }
        }, logCtx)
    }, executionMode = ExecutionMode.ASYNC)

    companion object {
        private val instance = InAppPassManager()

        fun getInstance() = instance
    }
}

/** Base of the page's LavaJSInterface bridge: logs each call. */
open class InAppPassJsHandler {
    /**
     * These lines are logged at debug level, so they show only when CLog's level lets debug
     * through.
     */
    private fun log(msg: String) = CLog.d("LavaJSInterface.$msg")

    open fun onInAppPassLoadUrl(urlString: String) = log("onInAppPassLoadUrl $urlString")
    open fun onInAppGoBackButtonClick() = log("onInAppGoBackButtonClick")
    open fun onInAppInfoButtonClick() = log("onInAppInfoButtonClick")
    open fun onInAppPassCloseButtonClick() = log("onInAppPassCloseButtonClick")
    open fun onInAppPassReload() = log("onInAppPassReload")
    open fun onShowMaxBrightness() = log("onShowMaxBrightness")
    open fun onShowOriginalBrightness() = log("onShowOriginalBrightness")
}
