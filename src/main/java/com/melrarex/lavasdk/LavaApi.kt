/*
 * Declares the SDK's public calls together with the listener interfaces and value types they
 * exchange. Profile, inbox and debug data come back through listeners declared here, while getUser
 * returns its value directly and the canHandle calls answer with a Boolean. Inbox messages are
 * identified by messageId, which is the key the delete and mark calls take.
 */
package com.melrarex.lavasdk

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.melrarex.lavasdk.internal.Style
import com.melrarex.lavasdk.internal.inbox.InboxStyle
import java.time.Instant

/** Public surface of the SDK: Sdk when it started, SdkNoop when it is disabled. */
interface LavaApi {
    fun start()
    fun registerDeepLinkReceiver(receiverClass: Class<*>?)
    /**
     * Three overloads: the later ones add an optional result listener and then an optional Bundle.
     */
    fun <T : Activity?> handleNotification(ctx: Context, hostActivity: Class<T?>, data: MutableMap<String, String>): Boolean
    fun <T : Activity?> handleNotification(ctx: Context, hostActivity: Class<T?>, data: MutableMap<String, String>, listener: ResultListener?): Boolean
    fun <T : Activity?> handleNotification(ctx: Context, hostActivity: Class<T?>, data: MutableMap<String, String>, listener: ResultListener?, bundle: Bundle?): Boolean
    fun setCustomStyle(customStyle: Style)
    fun setNotificationToken(token: String?)
    fun canHandlePushNotification(pushNotificationData: MutableMap<String, String>): Boolean
    fun canHandleDeepLink(deepLinkUrl: String): Boolean
    fun handleDeepLink(ctx: Context, deepLinkData: String): Boolean
    fun handlePassLink(ctx: Context, deepLinkData: String): Boolean
    fun getProfile(listener: ProfileListener)
    fun updateProfile(profile: UserProfile, listener: ProfileListener?)
    fun setEmail(email: String?, listener: ResultListener?)
    fun track(track: Track)
    fun getUser(): LavaUser?
    fun setSecureMemberToken(token: String?)
    fun subscribeSecureMemberTokenExpiry(listener: SecureMemberTokenExpiryListener)
    fun unsubscribeSecureMemberTokenExpiry(listener: SecureMemberTokenExpiryListener)
    fun getInboxMessages(listener: InboxListener)
    fun deleteInboxMessages(messageIds: List<String>, listener: ResultListener?)
    /**
     * isRead sets the state either way, so the same call marks messages read or unread.
     */
    fun markInboxMessages(messageIds: List<String>, isRead: Boolean, listener: ResultListener?)
    fun fetchDebugData(listener: DebugDataListener)
    fun showInAppPass(ctx: Context, passId: String?)
    fun <T : Activity?> showInboxMessage(context: Context, hostActivityClass: Class<T?>, message: InboxMessage)
    fun showInboxMessages(context: Context)
    fun showInboxMessages(context: Context, listener: InboxMessageListener)
    /**
     * Style and listener are each optional across the four showInboxMessages overloads.
     */
    fun showInboxMessages(context: Context, listener: InboxMessageListener, style: InboxStyle?)
    fun showInboxMessages(context: Context, style: InboxStyle?)
}

interface ResultListener {
    /**
     * The inbox state callbacks pass an empty message on success and "statusCode: N" on failure.
     */
    fun onResult(success: Boolean, message: String)
}

interface ProfileListener {
    fun onProfile(success: Boolean, message: String, profile: UserProfile?)
}

interface InboxListener {
    fun onMessages(success: Boolean, messages: List<InboxMessage>)
}

interface DebugDataListener {
    fun onDebugData(data: DebugData)
}

/** Told which message the user picked in the inbox screen. */
interface InboxMessageListener {
    fun onInboxMessageClicked(message: InboxMessage)
}

/** Told when the server refuses the secure member token as expired. */
interface SecureMemberTokenExpiryListener {
    fun onSecureMemberTokenExpired()
}

/**
 * A plain class, so two messages with equal values are still unequal; payload is parsed into
 * string pairs that become intent extras when the message is opened.
 */
class InboxMessage(
    val title: String,
    val messageId: String,
    val createdAt: Instant,
    val expiresAt: Instant,
    val read: Boolean,
    val payload: String
)

/**
 * As a data class, its toString prints every property, userToken and gcmToken included.
 */
data class DebugData(
    val appInstallID: String,
    val userToken: String?,
    val gcmToken: String?,
    val lavaUser: LavaUser?,
    val userId: String?,
    val expirationDate: String?,
    val accountType: String,
    val profile: UserProfile?,
    val sdkVersion: String,
    val endpoint: String,
    val consoleUrl: String
)

data class LavaUser(val userId: String, val email: String, val isAnonymous: Boolean)

/**
 * Each part may be null; UserProfileRaw maps it one to one to snake_case JSON.
 */
data class UserProfile(val firstName: String?, val lastName: String?, val email: String?)

/**
 * Mirrors ApiModels.TrackEvent field for field; every field may be null.
 */
class Track(
    val action: String?,
    val category: String?,
    val metadata: Map<String, String>?,
    val path: String?,
    val tags: List<String>?,
    val trackerType: String?,
    val userParams: Map<String, String>?
)

/** Ascending: a level lets through itself and every level after it. */
enum class LavaLogLevel { DEBUG, INFO, ERROR }
