/*
 * Checks that while an activity is resumed, an ExternalDisplayPresentation is shown on an added
 * display, that it is hidden on pause, and that it is shown again on resume.
 */
package com.callerix.dm.rn.android.modules.external;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExternalDisplayBlockerActivityLifecycleListenerTest {
    @Test
    public void externalDisplayShowsABlankScreenWhileAnActivityIsResumed() {
        // the application registers the blocker at start
        int external = ShadowDisplayManager.addDisplay("w1920dp-h1080dp");

        // setup() resumes the activity, and that alone should produce the presentation on the
        // external display.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        Dialog blank = ShadowDialog.getLatestDialog();
        assertTrue(blank instanceof ExternalDisplayPresentation);
        // The presentation is bound to the display id returned by addDisplay.
        assertEquals(external, ((ExternalDisplayPresentation) blank).getDisplay().getDisplayId());
        assertTrue(blank.isShowing());

        activity.pause();
        assertFalse(blank.isShowing());

        // a display added while no activity is resumed stays unblocked until one resumes
        ShadowDisplayManager.addDisplay("w1280dp-h720dp");
        // Runs the pending display-added callbacks on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // No new dialog was created for the second display while nothing was resumed.
        assertEquals(blank, ShadowDialog.getLatestDialog());
        activity.resume();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
