/*
 * A media route button that shows the standard route dialog when a route is already connected.
 * Otherwise it shows its own bottom sheet listing every non-default route, followed by a Cancel
 * entry. Picking a route selects it through the router. The private activity property finds the
 * hosting activity, whose fragment manager shows the sheet.
 */
package com.belravel.nba.mobile.video.chromecast

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import androidx.fragment.app.FragmentActivity
import androidx.mediarouter.app.MediaRouteButton
import androidx.mediarouter.media.MediaRouter
import com.belravel.lava.R
import com.belravel.nba.mobile.video.ima.BottomSheetDialog
import com.belravel.nba.mobile.video.ima.BottomSheetDialog.ListItem

class CustomCastButton(c: Context, attr: AttributeSet?) : MediaRouteButton(c, attr) {
    private val router = MediaRouter.getInstance(c)

    constructor(c: Context) : this(c, null)

    init {
        setAlwaysVisible(false)
    }

    override fun showDialog(): Boolean {
        // Only the first connected route matters here; if there is one, the stock MediaRouteButton
        // dialog handles it.
        val device = router.routes.firstOrNull {
            it.connectionState == MediaRouter.RouteInfo.CONNECTION_STATE_CONNECTED
        }

        if (device != null) {
            return super.showDialog()
        }

        // No connected route: offer the available routes in a bottom sheet instead
        val items = router.routes.filter {
            // The router's default route is left out, so the sheet lists only the other routes the
            // router knows.
            !it.isDefault
        }.map {
            if (it.iconUri != null) {
                // The label falls back from name to description to "cast device", and tapping the
                // entry selects that route.
                ListItem(it.iconUri!!, it.name ?: it.description ?: "cast device", -1,
                    onClick = {_ ->
                        it.select()
                    })
            } else {
                ListItem(context, R.drawable.cast_ic_notification_0, it.name ?: it.description ?: "cast device", -1, onClick = {_ ->
                    it.select()
                })
            }
        }.plus(ListItem(context, com.belravel.nba.mobileapp.R.drawable.icon_close, "Cancel", -1, onClick = {}))

        val dialog = BottomSheetDialog.build(context,
            items)

        // The hosting activity must be a FragmentActivity; if the lookup returns null or another
        // activity type, this cast throws.
        dialog.show((activity as FragmentActivity).supportFragmentManager, "cast dialog")

        // Returning true reports that a dialog was shown.
        return true
    }

    private val activity: Activity?
        get() {
            // This walks down through nested ContextWrapper layers until it reaches an Activity,
            // and returns null if the chain ends without one.
            var context = context
            while (context is ContextWrapper) {
                if (context is Activity) {
                    return context
                }
                context = context.baseContext
            }
            return null
        }
}
