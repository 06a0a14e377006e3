/*
 * Provides a LavaApi in which every action is turned off, so a caller can hold the same interface
 * and call it freely. Each method returns at once. Every Boolean query reports false, getUser
 * returns null, and no listener passed in is ever called, so code that waits on a callback from
 * this object will not receive one.
 */
package com.melrarex.lavasdk.internal

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.melrarex.lavasdk.DebugDataListener
import com.melrarex.lavasdk.InboxListener
import com.melrarex.lavasdk.InboxMessage
import com.melrarex.lavasdk.InboxMessageListener
import com.melrarex.lavasdk.LavaApi
import com.melrarex.lavasdk.LavaUser
import com.melrarex.lavasdk.ProfileListener
import com.melrarex.lavasdk.ResultListener
import com.melrarex.lavasdk.SecureMemberTokenExpiryListener
import com.melrarex.lavasdk.Track
import com.melrarex.lavasdk.UserProfile
import com.melrarex.lavasdk.internal.inbox.InboxStyle

object SdkNoop : LavaApi {
    override fun start() {
    }

    override fun registerDeepLinkReceiver(receiverClass: Class<*>?) {

    }

    /**
     * All three handleNotification overloads return false for any data map, listener or bundle.
     */
    override fun <T : Activity?> handleNotification(
        ctx: Context,
        hostActivity: Class<T?>,
        data: MutableMap<String, String>
    ) =  false

    override fun <T : Activity?> handleNotification(
        ctx: Context,
        hostActivity: Class<T?>,
        data: MutableMap<String, String>,
        listener: ResultListener?
    ) = false

    override fun <T : Activity?> handleNotification(
        ctx: Context,
        hostActivity: Class<T?>,
        data: MutableMap<String, String>,
        listener: ResultListener?,
        bundle: Bundle?
    ): Boolean  = false

    override fun setCustomStyle(customStyle: Style) {

    }

    override fun setNotificationToken(token: String?) {
    }

    /**
     * The push and deep link checks and both link handlers report false for any input.
     */
    override fun canHandlePushNotification(pushNotificationData: MutableMap<String, String>): Boolean {
        return false
    }

    override fun canHandleDeepLink(deepLinkUrl: String): Boolean {
        return false
    }

    override fun handleDeepLink(ctx: Context, deepLinkData: String): Boolean {
        return false
    }

    override fun handlePassLink(ctx: Context, deepLinkData: String): Boolean {
        return false
    }

    override fun getProfile(listener: ProfileListener) {
    }

    override fun updateProfile(profile: UserProfile, listener: ProfileListener?) {
    }

    override fun setEmail(email: String?, listener: ResultListener?) {
    }

    override fun track(track: Track) {
    }

    /**
     * A user is never available here, so callers must cope with null.
     */
    override fun getUser(): LavaUser? {
        return null
    }

    /**
     * The token is discarded: nothing is stored and no login or logout follows, unlike in Sdk.
     */
    override fun setSecureMemberToken(token: String?) {

    }

    /**
     * Subscriptions are not kept, so an expiry listener registered here is never notified.
     */
    override fun subscribeSecureMemberTokenExpiry(listener: SecureMemberTokenExpiryListener) {

    }

    override fun unsubscribeSecureMemberTokenExpiry(listener: SecureMemberTokenExpiryListener) {

    }

    /**
     * The inbox listener is never called.
     */
    override fun getInboxMessages(listener: InboxListener) {

    }

    override fun deleteInboxMessages(messageIds: List<String>, listener: ResultListener?) {

    }

    override fun markInboxMessages(messageIds: List<String>, isRead: Boolean, listener: ResultListener?) {

    }

    /**
     * The debug data listener is never called either.
     */
    override fun fetchDebugData(listener: DebugDataListener) {

    }

    override fun showInAppPass(ctx: Context, passId: String?) {

    }

    override fun <T : Activity?> showInboxMessage(context: Context, hostActivityClass: Class<T?>, message: InboxMessage) {
    }

    override fun showInboxMessages(context: Context) {
    }

    override fun showInboxMessages(context: Context, style: InboxStyle?) {
    }

    override fun showInboxMessages(context: Context, listener: InboxMessageListener) {
    }

    override fun showInboxMessages(context: Context, listener: InboxMessageListener, style: InboxStyle?) {
    }
}
