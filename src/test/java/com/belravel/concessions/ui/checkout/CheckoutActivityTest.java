/*
 * Exercises the checkout screen over a cart of three items from two vendors: deleting lines,
 * applying and removing discount codes, preset and custom tips, the delivery type, and submitting.
 * Each check reads the summary line or a dialog. Each submit is followed by moving the test clock
 * two seconds and idling before the server's last order is read. Other cases cover the payment
 * gate, a locale with a comma separator, a stopped server during a cart load or a submit, a pause
 * right after a submit, and a discount code the server rejects.
 */
package com.belravel.concessions.ui.checkout;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belravel.concessions.ConcessionsTestSupport;
import com.belravel.concessions.R;
import com.belravel.concessions.ui.orders.PastOrdersActivity;
import com.belravel.stubs.ConcessionsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class CheckoutActivityTest extends ConcessionsTestSupport {
    /**
     * Each test sets this when it opens the screen; the helpers below read views from it, so they
     * may run only after it is assigned.
     */
    private CheckoutActivity activity;

    @Before
    public void fillCart() {
        // Runs before every test, so every test starts with taco, soda and lager in the server's
        // cart.
        addToCart("vendor-tacos", "taco");
        addToCart("vendor-tacos", "soda");
        addToCart("vendor-bar", "lager");
    }

    private String cartSummary() {
        return ((TextView) activity.findViewById(R.id.cart_summary)).getText().toString();
    }

    private void applyCode(String code) {
        ((EditText) activity.findViewById(R.id.edit_text_discount_code)).setText(code);
        click(activity.findViewById(R.id.button_apply));
    }

    /** J5: delete a line, discount on/off, a preset tip and delivery type kept across reloads, custom tip and its reset, submit. */
    @Test
    public void checksOutWithDiscountTipAndDeliveryType() {
        activity = open(CheckoutActivity.buildIntent(app()));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Three items give four rows, so one row is not an item line.
        assertEquals(4, list.getAdapter().getItemCount());
        // the delivery type picked first is kept across the cart reloads below
        click(find(activity.findViewById(R.id.segmented_group), "Seat Delivery"));
        click(row(list, "1 x Soda").findViewById(R.id.line_item_delete));
        confirm();
        // With the soda gone, taco and lager total $12.50 over two items.
        assertEquals("2 items, $12.50", cartSummary());

        applyCode("SAVE10");
        // SAVE10 takes 10%: 12.50 - 1.25 = 11.25; deleting its line restores 12.50.
        assertEquals("2 items, $11.25", cartSummary());
        click(row(list, "Discount code SAVE10").findViewById(R.id.line_item_delete));
        confirm();
        assertEquals("2 items, $12.50", cartSummary());

        click(find(activity.findViewById(R.id.tipping_segmented_group), "Large\n$2.50"));
        // The Large tip adds 2.50: 12.50 + 2.50 = 15.00.
        assertEquals("2 items, $15.00", cartSummary());
        applyCode("SAVE10");
        assertTrue(((RadioButton) find(activity.findViewById(R.id.tipping_segmented_group), "Large\n$2.50")).isChecked());
        // Applying the code reloads the cart but keeps Large checked. The discount comes off the
        // items only: 12.50 - 1.25 + 2.50 = 13.75.
        assertEquals("2 items, $13.75", cartSummary());

        click(activity.findViewById(R.id.tipping_custom_button));
        ((EditText) dialog().findViewById(R.id.custom_tipping_edit_text)).setText("3");
        confirm();
        // A custom tip of 3 replaces Large: 11.25 + 3.00 = 14.25, and the button shows the amount.
        assertEquals("2 items, $14.25", cartSummary());
        assertEquals("Custom\n$3.00", ((TextView) activity.findViewById(R.id.tipping_custom_button)).getText().toString());

        // a tip needs a payment; zero clears it
        click(activity.findViewById(R.id.tipping_custom_button));
        ((EditText) dialog().findViewById(R.id.custom_tipping_edit_text)).setText("0");
        confirm();
        // A tip of 0 leaves only the discounted items, 11.25, and the order later goes out with a
        // tip of 0.0.
        assertEquals("2 items, $11.25", cartSummary());

        assertTrue(((RadioButton) find(activity.findViewById(R.id.segmented_group), "Seat Delivery")).isChecked());
        click(activity.findViewById(R.id.cart_checkout_button));
        assertEquals("Your order goes to the vendors now.", dialogMessage());
        confirm();
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        idle();

        Map<String, Object> order = server.orders.get(server.orders.size() - 1);
        assertEquals("SUBMITTED", order.get("status"));
        assertEquals(0.0, order.get("tip"));
        assertEquals("DELIVERY", order.get("deliveryType"));
        assertEquals(List.of("SAVE10"), order.get("discountCodes"));
        assertTrue(activity.isFinishing());
        assertEquals(PastOrdersActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The payment gate: an order that requires payment is not submitted without the venue's processor. */
    @Test
    public void paymentRequiredOrderIsNotSubmittedWithoutPayment() {
        server.paymentRequired = true;
        activity = open(CheckoutActivity.buildIntent(app()));
        click(activity.findViewById(R.id.cart_checkout_button));
        // With a payment required and no venue processor set up, the click shows no confirmation
        // and the cart stays on the server unsent.
        assertNull(dialog());
        assertNotNull(server.cart);
    }

    /** With a comma decimal separator a custom tip typed with a comma applies. */
    @Test
    public void customTipTakesCommaDecimalSeparator() {
        Locale locale = Locale.getDefault();
        // The German locale uses a comma, so 3,5 is read as 3.50 and shown back as $3,50; the
        // finally block restores the default so later tests format as before.
        Locale.setDefault(Locale.GERMANY);
        try {
            activity = open(CheckoutActivity.buildIntent(app()));
            click(activity.findViewById(R.id.tipping_custom_button));
            ((EditText) dialog().findViewById(R.id.custom_tipping_edit_text)).setText("3,5");
            confirm();
            assertEquals("Custom\n$3,50", ((TextView) activity.findViewById(R.id.tipping_custom_button)).getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** A failed cart load stops the spinner; an order submitted just before a pause still goes out. */
    @Test
    public void failedCartLoadStopsSpinnerAndSubmitSurvivesPause() throws Exception {
        ActivityController<CheckoutActivity> controller = Robolectric.buildActivity(CheckoutActivity.class, CheckoutActivity.buildIntent(app())).setup();
        idle();
        activity = controller.get();
        // Stopping the server makes the reload on resume fail, and that failure must still hide
        // the progress bar.
        ConcessionsServer.stop();
        controller.pause().resume();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.concessions_progress_bar).getVisibility());

        // The restarted server replaces the field so later reads go to the live instance, and its
        // cart is refilled before the next reload.
        server = ConcessionsServer.start();
        addToCart("vendor-bar", "lager");
        controller.pause().resume();
        idle();
        click(activity.findViewById(R.id.cart_checkout_button));
        confirm();
        // The pause comes after confirm but before the clock moves, so the submit must still run
        // while the screen is paused.
        controller.pause();
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        idle();
        assertEquals("SUBMITTED", server.orders.get(server.orders.size() - 1).get("status"));
        assertTrue(activity.isFinishing());
    }

    /** An order that cannot reach the server says so. */
    @Test
    public void orderThatCannotBeSentSaysSo() throws Exception {
        activity = open(CheckoutActivity.buildIntent(app()));
        click(activity.findViewById(R.id.cart_checkout_button));
        confirm();
        // The server goes down between confirm and the clock advance, so the failure comes from
        // the submit itself; the dialog text doubles as the assertion message.
        ConcessionsServer.stop();
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        idle();
        assertTrue(dialogMessage(), dialogMessage().startsWith("Failed to connect"));
    }

    /** J21: a 400 answer shows the server's title and message. */
    @Test
    public void rejectedDiscountCodeShowsServerMessage() {
        activity = open(CheckoutActivity.buildIntent(app()));
        applyCode("BOGUS");
        // The dialog carries the text from the server's 400 answer, and the progress bar is hidden
        // again.
        assertEquals("The code BOGUS is not valid.", dialogMessage());
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.concessions_progress_bar).getVisibility());
    }
}
