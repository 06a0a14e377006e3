/*
 * Visibility shortcuts for views, plus a per-word capitaliser that changes only the first
 * character of each word, so "LIVE now" becomes "LIVE Now".
 */
package com.belravel.common.android.ui

import android.view.View
import java.util.Locale

fun View.hide() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

/** "live now" becomes "Live Now". */
fun String.toTitleCase(): String =
    split(" ").joinToString(" ") { word -> word.replaceFirstChar { it.titlecase(Locale.getDefault()) } }
