/*
 * Shows a presentation on external displays and keeps it updated as displays are added, changed or
 * removed. A listener is registered when the object is built and again on each updateContents
 * call; each callback rebuilds or dismisses the presentation. updateContents goes through every
 * display except the default one and replaces the single stored presentation each time, so with
 * several external displays only the last one keeps it. unregisterAllExternalDisplayListeners
 * undoes all of this until updateContents runs again, and every failure is logged rather than
 * thrown.
 */
package com.callerix.dm.rn.android.modules.external

import android.content.Context
import android.hardware.display.DisplayManager
import android.view.Display
import timber.log.Timber

/*
 * This class listens for display events and creates a presentation
 * on any detected external display
 */
class ExternalDisplay(
        private val context: Context,
        private val displayManager: DisplayManager
) {

    /**
     * The one presentation currently shown; blockExternalDisplay replaces it and hidePresentation
     * clears it.
     */
    private var presentation: ExternalDisplayPresentation? = null

    /**
     * Added and changed events rebuild everything; a removal only dismisses the presentation,
     * whatever display id was removed.
     */
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {
            Timber.i("ONDISPLAYADDED ")
            updateContents()
        }

        override fun onDisplayChanged(displayId: Int) {
            Timber.i("ONDISPLAYCHANGED ")
            updateContents()
        }

        override fun onDisplayRemoved(displayId: Int) {
            hidePresentation()
            Timber.i("ONDISPLAYREMOVED ")

        }
    }

    init {
        // A null handler delivers the callbacks on the looper of the thread that builds this
        // object.
        displayManager.registerDisplayListener(displayListener, null)
    }

    fun updateContents() {
        // Registers the listener again after unregisterAllExternalDisplayListeners; a no-op while it is registered.
        displayManager.registerDisplayListener(displayListener, null)
        try {
            val displays = displayManager.displays
            // With two external displays the loop shows a presentation on the first, then
            // dismisses it and shows one on the second.
            displays.forEach { display ->
                if (display.displayId != Display.DEFAULT_DISPLAY) {
                    blockExternalDisplay(display)
                }
            }
        } catch (e: Exception) {
            Timber.w(e, "External Device notification error")
        }
    }

    /**
     * Dismisses the presentation and unregisters the display listener until updateContents runs
     * again.
     */
    fun unregisterAllExternalDisplayListeners() {
        try {
            displayManager.unregisterDisplayListener(displayListener)
            hidePresentation()
        } catch (e: Exception) {
            Timber.w(e, "External Device unregisterExternalDisplayListener error")
        }
    }

    private fun blockExternalDisplay(display: Display) {
        try {
            // The earlier presentation is dismissed before the new one is shown, so at most one is
            // kept in the field.
            presentation?.let { hidePresentation() }

            val presentation = ExternalDisplayPresentation(context, display)
            presentation.show()
            // The field is assigned only after show() returns; if construction or show() throws,
            // the new presentation is not stored.
            this.presentation = presentation
        } catch (e: Exception) {
            Timber.w(e, "External Device blockExternalDisplay error")
        }
    }

    private fun hidePresentation() {
        try {
            presentation?.let {
                if (it.display == null) return

                it.dismiss()
                this.presentation = null
            }
        } catch (e: Exception) {
            Timber.w(e, "External Device hidePresentation error")
        }
    }
}
