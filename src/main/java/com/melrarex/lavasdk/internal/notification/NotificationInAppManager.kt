/*
 * Turns a Lava push, recognised by its lava_id key, into a notification whose tap opens an
 * activity. handleNotification builds the intent from the push data and the optional bundle, makes
 * sure the channel exists, and posts the notification under an id derived from lava_id. All of
 * this runs inside Wrapper.execWithCatch, so a failure is caught and reported to the listener
 * instead of thrown. The deep link receiver and the style are set beforehand and read on each
 * call.
 */
package com.melrarex.lavasdk.internal.notification

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.melrarex.lavasdk.ResultListener
import com.melrarex.lavasdk.internal.SPManager
import com.melrarex.lavasdk.internal.Style
import com.melrarex.lavasdk.internal.Wrapper
import com.melrarex.lavasdk.internal.core.ErrorMode

/**
 * Shows a Lava push as a notification that opens the host activity with the push data as extras
 * (or the registered deep link receiver, when the push carries a deep link).
 */
class NotificationInAppManager private constructor() {
    private var deepLinkReceiver: Class<*>? = null
    private var style: Style? = null

    fun registerDeepLinkReceiver(receiverClass: Class<*>?) {
        deepLinkReceiver = receiverClass
    }

    fun setStyle(style: Style) {
        this.style = style
    }

    fun isLavaNotification(data: Map<String, String>) = data.containsKey(LAVA_KEY)

    fun <T : Activity?> handleNotification(
        ctx: Context,
        host: Class<T?>,
        data: MutableMap<String, String>,
        listener: ResultListener?,
        bundle: Bundle? = null
    ): Boolean {
        // Data without lava_id returns false without calling the listener.
        if (!isLavaNotification(data)) return false
        val error = Wrapper.execWithCatch({ logCtx ->
            logCtx.addValue("data", data)
            val link = data[DEEP_LINK]
            // The receiver is used only when the push has a deep link and a receiver is
            // registered; otherwise the host activity opens.
            val intent = Intent(ctx, if (link != null) deepLinkReceiver ?: host else host)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            data.forEach { (k, v) -> intent.putExtra(k, v) }
            // Bundle extras are added after the push data, so the bundle wins on a shared key.
            bundle?.let { intent.putExtras(it) }
            link?.let { intent.data = Uri.parse(it) }
            val manager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channels exist only from Android O on; creating the same channel id again
                // doesn't add a second channel.
                manager.createNotificationChannel(NotificationChannel(CHANNEL, "Lava", NotificationManager.IMPORTANCE_DEFAULT))
            }
            // The same lava_id always gives the same id, so a repeated push replaces its
            // notification. FLAG_UPDATE_CURRENT below also replaces the extras of the pending
            // intent that has this request code.
            val id = data[LAVA_KEY].hashCode()
            // The smallIcon parameter is used only when it parses as a number; anything else, or
            // no parameters, falls back to the platform info icon.
            val builder = NotificationCompat.Builder(ctx, CHANNEL)
                .setSmallIcon(SPManager.instance?.sdkParams?.smallIcon?.toIntOrNull() ?: android.R.drawable.ic_dialog_info)
                .setContentTitle(data["title"])
                .setContentText(data["body"])
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(ctx, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            style?.color?.let { builder.setColor(it) }
            manager.notify(id, builder.build())
        }, ErrorMode.CATCH_EXCEPTIONS)
        // Success means a null result from execWithCatch. On failure the listener gets the caught
        // error's message, or empty text when it has none.
        listener?.onResult(error == null, error?.message.orEmpty())
        return error == null
    }

    companion object {
        const val LAVA_KEY = "lava_id"
        const val DEEP_LINK = "deep_link"
        private const val CHANNEL = "lava"
        private val instance = NotificationInAppManager()

        fun getInstance() = instance
    }
}
