/*
 * Fetches, marks and deletes inbox messages through ApiV2, and opens inbox screens. getMessages
 * turns API messages into InboxMessage values, drops expired or incomplete ones, and passes the
 * list to the listener. Both of its callbacks call the listener inside Wrapper.exec. The change
 * and delete calls run in ASYNC mode, while the two show calls run in SYNC mode.
 * inboxMessageListener and inboxStyle are object-level fields, so every caller shares them.
 */
package com.melrarex.lavasdk.internal

import android.app.Activity
import android.content.Context
import com.melrarex.lavasdk.InboxListener
import com.melrarex.lavasdk.InboxMessage
import com.melrarex.lavasdk.InboxMessageListener
import com.melrarex.lavasdk.ResultListener
import com.melrarex.lavasdk.internal.ApiModels.Message
import com.melrarex.lavasdk.internal.ApiModels.MessageIds
import com.melrarex.lavasdk.internal.ApiModels.MessageReadUpdate
import com.melrarex.lavasdk.internal.core.ExecutionMode
import com.melrarex.lavasdk.internal.inbox.InboxActivity
import com.melrarex.lavasdk.internal.inbox.InboxStyle
import java.time.Instant

object InboxManager {

  var inboxMessageListener: InboxMessageListener? = null
  var inboxStyle: InboxStyle? = null

  fun getMessages(listener: InboxListener) =
    Wrapper.exec({ logCtx ->
      ApiV2.getMessages(getMessagesCallback(listener), logCtx)
    }, executionMode = ExecutionMode.ASYNC)

  private fun getMessagesCallback(
    listener: InboxListener,
  ) = object : ResponseCallback<List<Message>>() {
    override fun onSuccess(list: List<Message>) =
      Wrapper.exec({ logCtx ->
        logCtx.d("getMessagesCallback onSuccess: ${list.size}")
        // The current time is read separately for each message, and messages that fromMessage
        // rejects are left out of the list.
        listener.onMessages(true, list.mapNotNull { fromMessage(it, Instant.now()) })
      })

    override fun onFailure(statusCode: Int) =
      Wrapper.exec({ logCtx ->
        logCtx.e("getMessages error, statusCode: $statusCode")
        // A failure also yields an empty list, so only the flag tells a failure apart from an
        // empty inbox.
        listener.onMessages(false, emptyList())
      })
  }

  fun changeMessagesState(
    messageIds: List<String>,
    read: Boolean,
    listener: ResultListener?,
  ) =
    Wrapper.execWithCatch({ logCtx ->
      logCtx.addValue("messageIds", messageIds)
      logCtx.addValue("read", read)
        // A single request carries all the ids and one read flag, so every listed message gets the
        // same state.
        ApiV2.postMessagesRead(MessageReadUpdate(messageIds, read),
          changeMessagesStateCallback(logCtx, listener), logCtx)
    }, executionMode = ExecutionMode.ASYNC)

  fun deleteMessages(messageIds: List<String>, listener: ResultListener?) =
    Wrapper.execWithCatch({ logCtx ->
      logCtx.addValue("messageIds", messageIds)
        // All the ids are sent together in one batch request.
        ApiV2.batchDeleteMessages(
          MessageIds(messageIds), deleteMessagesCallback(logCtx, listener), logCtx)
    }, executionMode = ExecutionMode.ASYNC)

  /**
   * Runs in SYNC mode, on the caller's thread.
   */
  fun <T : Activity?>showInboxMessage(
    context: Context,
    hostActivityClass: Class<T?>,
    message: InboxMessage
  ) = Wrapper.execWithCatch(showInboxMessageTask(
    context,
    hostActivityClass,
    message
  ), executionMode = ExecutionMode.SYNC)

  fun showInboxMessages(
    context: Context,
    listener: InboxMessageListener? = null,
    style: InboxStyle? = null
  ) = Wrapper.execWithCatch(showInboxMessagesTask(style, listener, context), executionMode = ExecutionMode.SYNC)


  private val inboxActivity by lazy {
    InboxActivity()
  }

  // Expired messages and messages without id or payload are skipped.
  private fun fromMessage(
    m: Message,
    nowUtc: Instant
  ): InboxMessage? {
    // A missing expiry counts as expired; for example, expires_at 10:00 with now at 10:01 is
    // dropped, and a null expires_at is dropped too.
    val expired = m.expires_at == null || m.expires_at.isBefore(nowUtc)
    return if (expired || m.message_id.isNullOrEmpty() || m.payload.isNullOrEmpty()) null else
      InboxMessage(getTitle(m.payload), m.message_id, m.created_at ?: nowUtc, m.expires_at ?: nowUtc,
      m.read, m.payload)
  }

  private fun getTitle(payload: String?) =
    JsonUtils.fromJsonSliceStringMap(payload)?.get(TITLE).orEmpty()

  private const val TITLE = "title"
}
