/*
 * Ties the external display presentation to the activity lifecycle. Each resume re-registers the
 * display listener and shows presentations, and each pause dismisses them and unregisters the
 * listener. The other callbacks do nothing.
 */
package com.callerix.dm.rn.android.modules.external

import android.app.Activity
import android.app.Application
import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Bundle
import timber.log.Timber

class ExternalDisplayBlockerActivityLifecycleListener(private val context: Context) :
    Application.ActivityLifecycleCallbacks {

    /**
     * Lazy, so the display service is fetched and the listener registered on the first pause or
     * resume, not when this listener is built.
     */
    private val externalDisplay: ExternalDisplay by lazy {
        ExternalDisplay(context, context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager)
    }

    override fun onActivityPaused(activity: Activity) {
        try {
            externalDisplay.unregisterAllExternalDisplayListeners()
        } catch (e: Exception) {
            // Catches failures from building the lazy instance; failures inside the unregister
            // call are already logged there.
            Timber.d(e, "Lower Version Initialized - Lower Than Version 17 Won't Display")
        }
    }

    override fun onActivityResumed(activity: Activity) {
        externalDisplay.updateContents()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
