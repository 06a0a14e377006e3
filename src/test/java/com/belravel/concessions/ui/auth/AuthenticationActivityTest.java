/*
 * Drives the screen that collects a sign-in or a seat, where the seat is chosen through a row of
 * spinners, one per location level. The screen is reached from checkout when a submit answers 401,
 * or opened directly with a location UUID. A saved location preselects the spinners. Saving either
 * signs in, which lets the order go through, or stores the default seat on the stub server.
 */
package com.belravel.concessions.ui.auth;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.belravel.concessions.ConcessionsSDK;
import com.belravel.concessions.ConcessionsTestSupport;
import com.belravel.concessions.R;
import com.belravel.concessions.core.ConcessionsCoreManager;
import com.belravel.concessions.ui.checkout.CheckoutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class AuthenticationActivityTest extends ConcessionsTestSupport {

    /**
     * Returns the spinner for a level by its position among the children of container_spinners,
     * level 0 first; any other kind of child view there would fail the cast.
     */
    private static Spinner spinner(AuthenticationActivity activity, int level) {
        return (Spinner) ((LinearLayout) activity.findViewById(R.id.container_spinners)).getChildAt(level);
    }

    /** J9: a 401 on submit opens the system's form (seat preselected from the profile); saving signs in. */
    @Test
    public void unauthorizedSubmitOpensSystemAuthenticationWhichSignsIn() {
        server.authenticationRequired = true;
        // The profile default 101B2 is what puts B on level 1 once the form opens.
        ConcessionsCoreManager.getInstance().getDataManager().updateUserDefaultLocation("101B2").blockingGet();
        addToCart("vendor-bar", "lager");
        CheckoutActivity checkout = open(CheckoutActivity.buildIntent(app()));
        click(checkout.findViewById(R.id.cart_checkout_button));
        confirm();
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        idle();
        // The 401 from the submit makes checkout start the authentication screen; the intent is
        // then opened by hand, since Robolectric does not launch started activities.
        Intent intent = shadowOf(checkout).getNextStartedActivity();
        assertEquals(AuthenticationActivity.class.getName(), intent.getComponent().getClassName());

        AuthenticationActivity activity = open(intent);
        assertEquals("B", spinner(activity, 1).getSelectedItem());
        ((EditText) activity.findViewById(R.id.edit_text_name)).setText("Pat");
        click(activity.findViewById(R.id.button_save));
        assertTrue(activity.isFinishing());
        assertNotNull(ConcessionsSDK.getInstance().getBelraVelToken());
        String uuid = ConcessionsCoreManager.getInstance().getDataManager().getCart().blockingGet().getOrders().get(0).getUUID();
        // A second submit of the same cart order now succeeds, so the token from saving is used on
        // the request.
        assertTrue(ConcessionsCoreManager.getInstance().getDataManager().submitOrder(uuid, null, null, null).blockingGet().isSuccessful());
    }

    /** J10: location-only mode preselects the seat and saves the chosen one as the default. */
    @Test
    public void locationModeSavesDefaultSeat() {
        AuthenticationActivity activity = open(AuthenticationActivity.buildIntentWithLocationUUID(app(), "102A1"));
        assertEquals("102", spinner(activity, 0).getSelectedItem());
        // Index 2 on level 2 is the entry after the blank and 1, so 102A1 becomes 102A2 on the
        // server.
        spinner(activity, 2).setSelection(2);
        idle();
        click(activity.findViewById(R.id.button_save));
        assertEquals("102A2", server.defaultSeat.get("uuid"));
        assertTrue(activity.isFinishing());
    }

    /** A saved seat shallower than the levels, and choosing again, keep one blank entry per level and
     *  leave the saved path; the blank entry of an upper level clears the deeper ones and the seat. */
    @Test
    public void reselectingKeepsOneBlankEntryPerLevel() {
        AuthenticationActivity activity = open(AuthenticationActivity.buildIntentWithLocationUUID(app(), "102A"));
        assertEquals("A", spinner(activity, 1).getSelectedItem());
        // Moving level 0 from 102 to another entry blanks level 1 instead of keeping A.
        spinner(activity, 0).setSelection(1);
        idle();
        assertEquals("", spinner(activity, 1).getSelectedItem());
        spinner(activity, 0).setSelection(2);
        idle();
        // Choosing level 0 again must not stack blanks: the three entries are one blank plus two
        // choices.
        assertEquals(3, spinner(activity, 1).getAdapter().getCount());

        spinner(activity, 1).setSelection(1);
        idle();
        spinner(activity, 2).setSelection(1);
        idle();
        // Index 0 is the top level's blank entry. Choosing it drops the level 2 adapter, and
        // saving with no seat sends nothing and keeps the screen open.
        spinner(activity, 0).setSelection(0);
        idle();
        assertNull(spinner(activity, 2).getAdapter());
        click(activity.findViewById(R.id.button_save));
        assertNull(server.defaultSeat);
        assertFalse(activity.isFinishing());
    }
}
