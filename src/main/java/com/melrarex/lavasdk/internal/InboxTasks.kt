/*
 * Builds the listener callbacks for inbox read-state and delete requests, and tasks that open
 * inbox screens; each task is a function of an ExecutionContext, so it runs only when the caller
 * invokes it.
 */
package com.melrarex.lavasdk.internal

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.melrarex.lavasdk.InboxMessage
import com.melrarex.lavasdk.InboxMessageListener
import com.melrarex.lavasdk.ResultListener
import com.melrarex.lavasdk.internal.core.ExecutionContext
import com.melrarex.lavasdk.internal.inbox.InboxActivity
import com.melrarex.lavasdk.internal.inbox.InboxStyle

// Parts of InboxManager: the result callbacks of its POSTs and the tasks that open its screens.

internal fun changeMessagesStateCallback(logCtx: ExecutionContext, listener: ResultListener?) =
    object : ResponseCallback<Unit>() {
        override fun onSuccess(data: Unit) {
            listener?.onResult(true, "")
        }

        // Records the status on the log context, then tells the listener with the same text; a
        // null listener gets nothing.
        override fun onFailure(statusCode: Int) {
            logCtx.setError("statusCode: $statusCode")
            listener?.onResult(false, "statusCode: $statusCode")
        }
    }

/**
 * Delete results are reported exactly like read-state changes.
 */
internal fun deleteMessagesCallback(logCtx: ExecutionContext, listener: ResultListener?) =
    changeMessagesStateCallback(logCtx, listener)

private fun Context.open(intent: Intent) {
    // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or Android
    // refuses to start it.
    if (this !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}

/** Opens the host activity with the message's payload entries as extras. */
internal fun <T : Activity?> showInboxMessageTask(
    context: Context,
    hostActivityClass: Class<T?>,
    message: InboxMessage
): (ExecutionContext) -> Unit = { logCtx ->
    logCtx.addValue("messageId", message.messageId)
    val intent = Intent(context, hostActivityClass)
    JsonUtils.fromJsonSliceStringMap(message.payload)?.forEach { (k, v) -> intent.putExtra(k, v) }
    context.open(intent)
}

/**
 * Stores style and listener on InboxManager before starting InboxActivity, replacing any earlier
 * values, null included; this task ignores its context argument.
 */
internal fun showInboxMessagesTask(
    style: InboxStyle?,
    listener: InboxMessageListener?,
    context: Context
): (ExecutionContext) -> Unit = {
    InboxManager.inboxStyle = style
    InboxManager.inboxMessageListener = listener
    context.open(Intent(context, InboxActivity::class.java))
}
