/*
 * Keeps the notification token in SPManager.instance and posts device info to the API.
 * setNotificationToken posts only when the token changes, and sendDeviceInfo posts the current
 * stored info in ASYNC mode. Both go through postDevice, whose callback only logs the outcome.
 */
package com.melrarex.lavasdk.internal

import com.melrarex.lavasdk.internal.ApiModels.DeviceInfo
import com.melrarex.lavasdk.internal.core.ExecutionContext
import com.melrarex.lavasdk.internal.core.ExecutionMode

object DeviceManager {

  fun getNotificationToken(): String? = SPManager.instance?.gcmId

  fun setNotificationToken(token: String?) =
    Wrapper.execWithCatch({ logCtx ->
      val gcmId = SPManager.instance?.gcmId
      logCtx.i("Updating notification token to: $token, from $gcmId")
      // For example, stored "a" and new "a" means no post, while a stored null always leads to a
      // post.
      if (gcmId == null || gcmId != token) {
        // The token is saved before the post, so a failed post still leaves the new value stored.
        SPManager.instance?.gcmId = token
        postDevice(ApiModels.toDeviceInfo(getAppVersion(), token), logCtx)
      }
    })

  fun sendDeviceInfo() = Wrapper.exec(sendDeviceInfoTask, executionMode = ExecutionMode.ASYNC)

  private fun postDevice(deviceInfo: DeviceInfo, context: ExecutionContext) {
    context.addValue("deviceInfo", deviceInfo)
    ApiV2.postDevice(deviceInfo, postDeviceCallback(context), context)
  }

  private val sendDeviceInfoTask: (ExecutionContext) -> Unit = { ctx -> postDevice(getDeviceInfo(), ctx) }

  private fun postDeviceCallback(context: ExecutionContext) = object : ResponseCallback<Unit>() {
    override fun onSuccess(data: Unit) = context.d("device info sent")
    // Failures are only logged and are not retried.
    override fun onFailure(statusCode: Int) = context.e("postDevice statusCode: $statusCode")
  }

  fun getDeviceInfo() =
    ApiModels.toDeviceInfo(getAppVersion(), getNotificationToken())

  /**
   * "UNKNOWN" is used when the store or its app version is missing.
   */
  private fun getAppVersion() = SPManager.instance?.appVersion?.toString() ?: "UNKNOWN"
}
