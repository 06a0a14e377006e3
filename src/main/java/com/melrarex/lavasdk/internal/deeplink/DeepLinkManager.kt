/*
 * Recognises lava links and routes them. A pass link opens the in-app pass screen with the whole
 * link, and an inbox link opens the inbox messages.
 */
package com.melrarex.lavasdk.internal.deeplink

import android.content.Context
import android.net.Uri
import com.melrarex.lavasdk.internal.InboxManager
import com.melrarex.lavasdk.internal.inapppass.InAppPassManager

/** Lava links: lava://pass[/<passId>] opens the in-app pass, lava://inbox the inbox. */
class DeepLinkManager private constructor() {
    fun canHandleDeepLink(url: String): Boolean {
        val uri = Uri.parse(url)
        // Only the scheme and host are checked; any path or query is ignored, so both a bare pass
        // link and one with an id match.
        return uri.scheme == SCHEME && (uri.host == PASS || uri.host == INBOX)
    }

    fun handleDeepLink(ctx: Context, data: String): Boolean {
        if (!canHandleDeepLink(data)) return false
        if (Uri.parse(data).host == PASS) InAppPassManager.getInstance().showInAppPass(ctx, data)
        else InboxManager.showInboxMessages(ctx)
        return true
    }

    companion object {
        private const val SCHEME = "lava"
        private const val PASS = "pass"
        private const val INBOX = "inbox"
        private val instance = DeepLinkManager()

        fun getInstance() = instance
    }
}
