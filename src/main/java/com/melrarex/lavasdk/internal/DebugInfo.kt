/*
 * Collects the current user, token, install ID, notification token and endpoint values into one
 * DebugData and hands it to the listener. Only for a normal user does it first fetch the profile
 * and add it.
 */
package com.melrarex.lavasdk.internal

import com.melrarex.lavasdk.DebugData
import com.melrarex.lavasdk.DebugDataListener
import com.melrarex.lavasdk.ProfileListener
import com.melrarex.lavasdk.UserProfile

internal object DebugInfo {

  fun fetchDebugInfo(listener: DebugDataListener) {
    val user = AuthManager.user
    val appInstallID = AuthManager.appInstallID
    val lavaUser = user?.toLavaUser()
    val userId = user?.userId
    val userToken = user?.token
    val expirationDate = user?.expiresAt
    // Having no user is reported the same way as a non-normal user.
    val accountType = user?.let { if (it.isNormalUser) "regular" else "anonymous" } ?: "anonymous"
    val gcmToken = DeviceManager.getNotificationToken()
    val endpoint = ApiV2.getBaseUrl()
    val consoleUrl = ApiV2.getDebugConsoleUrl(user?.userId)
    // The profile field starts as null and is filled by the copy below when it is fetched.
    val debugData = DebugData(appInstallID, userToken, gcmToken, lavaUser, userId, expirationDate, accountType, null, "2.0.14", endpoint, consoleUrl)
    if (user?.isNormalUser == true) {
      ProfileManager.getProfileData(object : ProfileListener {
        override fun onProfile(success: Boolean, message: String, profile: UserProfile?) {
          // The success flag is ignored, so the listener always gets data, with whatever profile
          // came back, which may be null.
          listener.onDebugData(debugData.copy(profile = profile))
        }
      })
    } else {
      listener.onDebugData(debugData)
    }
  }

}
