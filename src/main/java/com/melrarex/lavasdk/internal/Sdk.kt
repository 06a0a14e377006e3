/*
 * Implements the public LavaApi by handing each call to singleton managers for notifications, deep
 * links, profiles, inbox, tracking and tokens, and keeps almost no logic of its own. The companion
 * init is the entry point. It stores the app parameters, starts network monitoring, sends device
 * info, sets the local and server log levels and restores saved user tokens, then returns an
 * instance, or null when there is no application context. Some calls run through Wrapper.exec,
 * while calls that return a value go straight to their manager so the result reaches the caller.
 */
package com.melrarex.lavasdk.internal

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

import com.melrarex.lavasdk.DebugDataListener
import com.melrarex.lavasdk.InboxListener
import com.melrarex.lavasdk.InboxMessage
import com.melrarex.lavasdk.InboxMessageListener
import com.melrarex.lavasdk.LavaApi
import com.melrarex.lavasdk.LavaLogLevel
import com.melrarex.lavasdk.ProfileListener
import com.melrarex.lavasdk.ResultListener
import com.melrarex.lavasdk.SecureMemberTokenExpiryListener
import com.melrarex.lavasdk.Track
import com.melrarex.lavasdk.UserProfile
import com.melrarex.lavasdk.internal.core.CLog
import com.melrarex.lavasdk.internal.core.ErrorMode
import com.melrarex.lavasdk.internal.core.LavaToken
import com.melrarex.lavasdk.internal.core.ServerLogger
import com.melrarex.lavasdk.internal.deeplink.DeepLinkManager
import com.melrarex.lavasdk.internal.inapppass.InAppPassManager
import com.melrarex.lavasdk.internal.inbox.InboxStyle
import com.melrarex.lavasdk.internal.notification.NotificationInAppManager

class Sdk : LavaApi {
    override fun start() {
    }

    override fun registerDeepLinkReceiver(receiverClass: Class<*>?) {
        // The manager is fetched outside the Wrapper.exec block, so only the registration call
        // itself runs inside it.
        val manager = NotificationInAppManager.getInstance()
        Wrapper.exec({
            manager.registerDeepLinkReceiver(receiverClass)
        })
    }

    /**
     * Shorter overload that passes a null listener; the Boolean returned is whatever
     * NotificationInAppManager.handleNotification reports.
     */
    override fun <T : Activity?> handleNotification(
        ctx: Context,
        hostActivity: Class<T?>,
        data: MutableMap<String, String>
    ) = NotificationInAppManager.getInstance().handleNotification(ctx, hostActivity, data, null)

    override fun <T : Activity?> handleNotification(
        ctx: Context,
        hostActivity: Class<T?>,
        data: MutableMap<String, String>,
        listener: ResultListener?
    ) = NotificationInAppManager.getInstance().handleNotification(ctx, hostActivity, data, listener)

    /**
     * Fullest overload: the listener and the Bundle are both passed unchanged to the manager.
     */
    override fun <T : Activity?> handleNotification(
        ctx: Context,
        hostActivity: Class<T?>,
        data: MutableMap<String, String>,
        listener: ResultListener?,
        bundle: Bundle?
    ) = NotificationInAppManager.getInstance().handleNotification(ctx, hostActivity, data, listener, bundle)

    override fun setCustomStyle(customStyle: Style) {
        NotificationInAppManager.getInstance().setStyle(customStyle)
    }

    override fun setNotificationToken(token: String?) {
        Wrapper.exec({
            DeviceManager.setNotificationToken(token)
        })
    }

    /**
     * Only asks the notification manager whether it recognises the payload; nothing is shown or
     * handled here.
     */
    override fun canHandlePushNotification(pushNotificationData: MutableMap<String, String>) =
        NotificationInAppManager.getInstance().isLavaNotification(pushNotificationData)

    override fun canHandleDeepLink(deepLinkUrl: String): Boolean {
        return DeepLinkManager.getInstance().canHandleDeepLink(deepLinkUrl)
    }

    override fun handleDeepLink(ctx: Context, deepLinkData: String): Boolean {
        return DeepLinkManager.getInstance().handleDeepLink(ctx, deepLinkData)
    }

    override fun handlePassLink(ctx: Context, deepLinkData: String): Boolean {
        return DeepLinkManager.getInstance().handleDeepLink(ctx, deepLinkData)
    }

    override fun getProfile(listener: ProfileListener) {
        ProfileManager.getProfileData(listener)
    }

    override fun updateProfile(profile: UserProfile, listener: ProfileListener?) {
        return ProfileManager.updateProfile(profile, listener)
    }

    /**
     * Setting the email is a login: the email and listener are passed to AuthManager.login.
     */
    override fun setEmail(email: String?, listener: ResultListener?) {
        AuthManager.login(email, listener)
    }

    override fun track(track: Track) {
        TrackEventManager.track(track)
    }

    /**
     * Reads the user held by AuthManager each time it is called, so the result can be null.
     */
    override fun getUser() = AuthManager.lavaUser

    /**
     * The token is written to storage and to LavaToken before the branch. A null or empty token,
     * for example "", is treated as a logout. Any other value logs the user in and then fetches
     * config with the sdkParams that init stored. If SPManager.getInstance() returns null, the
     * storage write is skipped and fetchConfig receives null params.
     */
    override fun setSecureMemberToken(token: String?) {
        Wrapper.exec({
            SPManager.getInstance()?.secureMemberToken = token
            LavaToken.secureUserToken = token
            if (token.isNullOrEmpty()) {
                AppUtil.sendLogout()
            } else {
                AppUtil.setLoginUser(token)
                AppUtil.fetchConfig(SPManager.getInstance()?.sdkParams)
            }
        })
    }

    override fun subscribeSecureMemberTokenExpiry(listener: SecureMemberTokenExpiryListener) {
        return SecureMemberTokenManager.subscribeSecureMemberToken(listener)
    }

    override fun unsubscribeSecureMemberTokenExpiry(listener: SecureMemberTokenExpiryListener) {
        return SecureMemberTokenManager.unsubscribeSecureMemberToken(listener)
    }

    override fun getInboxMessages(listener: InboxListener) {
        return InboxManager.getMessages(listener)
    }

    override fun deleteInboxMessages(messageIds: List<String>, listener: ResultListener?) {
        InboxManager.deleteMessages(messageIds, listener)
    }

    override fun markInboxMessages(messageIds: List<String>, isRead: Boolean, listener: ResultListener?) {
        InboxManager.changeMessagesState(messageIds, isRead, listener)
    }

    override fun fetchDebugData(listener: DebugDataListener) {
        return DebugInfo.fetchDebugInfo(listener)
    }

    override fun showInAppPass(ctx: Context, passId: String?) {
        InAppPassManager.getInstance().showInAppPass(ctx, passId)
    }

    override fun <T : Activity?> showInboxMessage(context: Context, hostActivityClass: Class<T?>, message: InboxMessage) {
        InboxManager.showInboxMessage(context, hostActivityClass, message)
    }

    override fun showInboxMessages(context: Context) {
        InboxManager.showInboxMessages(context)
    }

    override fun showInboxMessages(context: Context, listener: InboxMessageListener) {
        InboxManager.showInboxMessages(context, listener)
    }

    override fun showInboxMessages(context: Context, listener: InboxMessageListener, style: InboxStyle?) {
        InboxManager.showInboxMessages(context, listener, style)
    }

    override fun showInboxMessages(context: Context, style: InboxStyle?) {
        // The style is passed by name, which skips the listener parameter of
        // InboxManager.showInboxMessages.
        InboxManager.showInboxMessages(context, style = style)
    }

    companion object {
        /**
         * Wrapped in Wrapper.retVal with ErrorMode.CATCH_EXCEPTIONS. It returns null when the
         * application context is missing. serverLogLevel defaults to ERROR, but a level held by
         * LavaToken replaces it further down.
         */
        fun init(
            application: Application,
            appKey: String,
            clientId: String,
            smallIcon: String,
            logLevel: LavaLogLevel,
            serverLogLevel: LavaLogLevel=LavaLogLevel.ERROR
        ): Sdk? = Wrapper.retVal({ logCtx ->
            val ctx = application.applicationContext
            if (ctx == null) {
                logCtx.e("Application reference is null")
                return@retVal null
            }
            // App key, client id and icon are saved before any other step runs. Later config
            // fetches read them back with sdkParams, so they must be set first.
            val sp = SPManager.getInstance(ctx).apply {
                sdkParams = LavaParams(appKey, clientId, smallIcon)
            }
            // These two steps run before the CLog and ServerLogger levels are set below, so any
            // logging they do synchronously uses the levels that were in effect before this call.
            NetworkUtils.monitorNetworkConnectivity(application)
            DeviceManager.sendDeviceInfo()
            CLog.setLogLevel(logLevel)
            ServerLogger.configLogLevel = serverLogLevel

            // Restores the saved session: the stored user's token, or null when no user is stored,
            // and the secure member token read back from storage.
            val user = sp.user
            LavaToken.userToken = user?.token
            LavaToken.secureUserToken = sp.secureMemberToken
            // A log level stored with the token takes precedence over the configured one
            LavaToken.serverLogLevel?.let { ServerLogger.configLogLevel = it }
            Sdk()
        } , ErrorMode.CATCH_EXCEPTIONS)
    }
}
