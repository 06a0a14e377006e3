/*
 * Follows the profile menu item on the vendor list to the seat editor, then opens that editor and
 * saves without touching any control. It checks the seat the stub server records as default and
 * that the editor closes afterwards.
 */
package com.belravel.concessions.ui.location;

import android.content.Intent;

import com.belravel.concessions.ConcessionsTestSupport;
import com.belravel.concessions.R;
import com.belravel.concessions.ui.vendors.VendorsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test in the class runs on a 480dp-wide, 1600dp-tall screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class LocationSelectorActivityTest extends ConcessionsTestSupport {

    /** J11: the profile item opens the seat editor, which loads seats without a saved seat and saves one. */
    @Test
    public void profileItemOpensSeatEditorWhichSaves() {
        VendorsActivity vendors = open(VendorsActivity.buildIntent(app()));
        // The item is passed straight to onOptionsItemSelected, and idle lets the queued work run
        // before the started intent is read.
        vendors.onOptionsItemSelected(optionsMenu(vendors).findItem(R.id.profile));
        idle();
        Intent intent = shadowOf(vendors).getNextStartedActivity();
        assertEquals(LocationSelectorActivity.class.getName(), intent.getComponent().getClassName());

        // The recorded intent is opened as a real screen so the editor's own load and save run.
        LocationSelectorActivity activity = open(intent);
        click(activity.findViewById(R.id.button_save));
        // Nothing is chosen before Save, so 101A1 is the seat the editor starts with and sends.
        assertEquals("101A1", server.defaultSeat.get("uuid"));
        assertTrue(activity.isFinishing());
    }
}
