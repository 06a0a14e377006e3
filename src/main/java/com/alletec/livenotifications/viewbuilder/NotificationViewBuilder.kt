/*
 * Contract for turning a LiveActivity into notification RemoteViews; isSupported picks the
 * builder, and the collapsed view defaults to the expanded one.
 */
package com.alletec.livenotifications.viewbuilder

import android.widget.RemoteViews

import com.alletec.livenotifications.LiveActivity

internal interface NotificationViewBuilder {
    fun buildExpandedView(act: LiveActivity): RemoteViews?
    fun buildCollapsedView(act: LiveActivity): RemoteViews? {
        return buildExpandedView(act)
    }
    fun isSupported(act: LiveActivity): Boolean
}
