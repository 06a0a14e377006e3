/*
 * Renders the collapsed notification view for the model's first live activity.
 */
package com.alletec.livenotifications

import android.widget.RemoteViews
import com.alletec.livenotifications.viewbuilder.NotificationViewBuilder

internal fun buildCollapsedNotificationLayout(
    builder: NotificationViewBuilder,
    data: LiveActivitiesDataModel
): RemoteViews {
    // Throws if liveActivities is null or empty; any later entries are ignored.
    val liveActivity = data.liveActivities!![0]
    return builder.buildCollapsedView(liveActivity)
}
