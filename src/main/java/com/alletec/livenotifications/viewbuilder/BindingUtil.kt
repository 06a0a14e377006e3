package com.alletec.livenotifications.viewbuilder

import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.util.Size
import android.view.View
import android.widget.RemoteViews

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap

import com.bumptech.glide.Glide
import com.alletec.livenotifications.ImageProvider

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal object BindingUtil {
    /**
     * Sets the text of a TextView by ID.
     * If the title is null or blank, hides the TextView.
     *
     * @param view The ID of the TextView to change
     * @param title The text to set
     */
    fun RemoteViews.setTextOrGone(view: Int, title: String?) {
        setTextViewText(view, title)
        setViewVisibility(view, if (title.isNullOrBlank()) View.GONE else View.VISIBLE)
    }

    fun RemoteViews.hideViews(vararg viewIds: Int) {
        viewIds.forEach { setViewVisibility(it, View.GONE) }
    }

    /**
     * A blank night URL falls back to a direct fetch of the day image. Otherwise ImageProvider
     * gets both URLs and the view shows the content URI it returns.
     */
    fun RemoteViews.setImageUri(cont: Context, view: Int, dayUrl: String?, nightUrl: String?) {
        if (nightUrl.isNullOrBlank()) {
            setBitmapUrl(cont, view, dayUrl)
        } else {
            setImageViewUri(view, ImageProvider.getUri(cont, dayUrl, nightUrl))
        }
    }

    fun Context.makeColoredImage(
        @DrawableRes src: Int,
        @ColorInt color: Int,
        size: Size
    ): Bitmap {
        // Throws if the drawable resource can't be loaded. The tint is applied before rasterizing,
        // and ARGB_8888 keeps the drawable's transparency.
        return ResourcesCompat.getDrawable(resources, src, theme)!!.apply {
            setTint(color)
        }.toBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
    }
    /**
     * Fetches a bitmap from a URL and sets it as the image for an ImageView by ID.
     * If the URL is null or blank, hides the image view.
     *
     * @param cont The current Context
     * @param view The ID of the ImageView to change
     * @param url The URL of the image, loaded with Glide
     */
    fun RemoteViews.setBitmapUrl(cont: Context, view: Int, url: String?) {
        if (url.isNullOrBlank()) {
            setViewVisibility(view, View.GONE)
            return
        }

        try {
            // Synchronous image fetch; should be used with caution.
            val bitmap = Glide.with(cont).asBitmap().load(url).submit().get()
            setImageViewBitmap(view, bitmap)
        } catch (e: Exception) {
            Log.e("Failed to load logo", url)
            e.printStackTrace()
        }
    }

    /**
     * Returns Unit when a click intent was attached and null when the URL is null or empty. A
     * blank but non-empty URL still passes.
     */
    fun RemoteViews.setClickLink(cont: Context, button: Int, url: String?): Unit? {
        if (url?.isNotEmpty() == true) {
            val intent =
                cont.packageManager.getLaunchIntentForPackage(
                    cont.packageName
                )?.apply { data = Uri.parse(url) }
            // Request code 0 with FLAG_UPDATE_CURRENT. The data URI is part of PendingIntent
            // matching, so different links stay separate PendingIntents.
            setOnClickPendingIntent(
                button,
                PendingIntent.getActivity(
                    cont,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )
            return Unit
        }
        return null
    }

    /**
     * Treats the value as total minutes and drops the fraction: 125.7 becomes "02:05". Hours
     * aren't capped, so 6000.0 becomes "100:00".
     */
    fun Double.toHH_MMString(): String {
        val df = DecimalFormat("#00")
        val intValue = this.toInt()
        val hours = df.format(intValue / 60)
        val minutes = df.format(intValue % 60)
        return "$hours:$minutes"
    }

    fun Date.format(dateTimeFormat: String): String {
        // Locale.US keeps digits and names the same on any device locale. A new formatter is made
        // per call, so no formatter is shared.
        return SimpleDateFormat(dateTimeFormat, Locale.US).format(this)
    }
}
