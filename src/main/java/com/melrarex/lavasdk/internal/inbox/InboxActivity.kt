/*
 * Builds the inbox screen in code, as a ListView styled by InboxManager.inboxStyle and filled from
 * InboxManager.getMessages. The messages field and the adapter are replaced together, so a row's
 * position indexes the message it shows. Taps and long presses look the message up by that
 * position before calling InboxManager.
 */
package com.melrarex.lavasdk.internal.inbox

import android.app.Activity
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.annotation.ColorInt
import com.melrarex.lavasdk.InboxListener
import com.melrarex.lavasdk.InboxMessage
import com.melrarex.lavasdk.ResultListener
import com.melrarex.lavasdk.internal.InboxManager

/** Style of the inbox screen. */
class InboxStyle(val title: String?, @ColorInt val backgroundColor: Int?)

/**
 * The inbox: one row per message (unread ones marked with a dot). A tap marks the message read
 * and tells InboxManager.inboxMessageListener; a long press deletes it.
 */
class InboxActivity : Activity() {
    private lateinit var list: ListView
    private var messages = emptyList<InboxMessage>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        list = ListView(this)
        // The style is applied before setContentView; a null title or colour leaves the default.
        InboxManager.inboxStyle?.let { style ->
            style.title?.let { title = it }
            style.backgroundColor?.let { list.setBackgroundColor(it) }
        }
        setContentView(list)
        list.setOnItemClickListener { _, _, position, _ ->
            val message = messages[position]
            // The list isn't reloaded here, so the unread dot stays until the next load.
            InboxManager.changeMessagesState(listOf(message.messageId), true, null)
            InboxManager.inboxMessageListener?.onInboxMessageClicked(message)
        }
        list.setOnItemLongClickListener { _, _, position, _ ->
            InboxManager.deleteMessages(listOf(messages[position].messageId), object : ResultListener {
                // Reloads whatever the result, so after a failed delete the list simply shows what
                // the server still returns.
                override fun onResult(success: Boolean, message: String) = load()
            })
            // Returning true consumes the long press, so no item click follows it.
            true
        }
        load()
    }

    private fun load() = InboxManager.getMessages(object : InboxListener {
        // The answer is handled on the UI thread, because views may only be touched there. The
        // success flag isn't checked, so a failed fetch shows whatever list it delivers.
        override fun onMessages(success: Boolean, messages: List<InboxMessage>) = runOnUiThread {
            this@InboxActivity.messages = messages
            list.adapter = ArrayAdapter(this@InboxActivity, android.R.layout.simple_list_item_1,
                messages.map { (if (it.read) "" else "• ") + it.title })
        }
    })
}
