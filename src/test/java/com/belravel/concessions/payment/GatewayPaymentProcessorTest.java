/*
 * Covers how PaymentManager.Factory picks a payment processor from the venue's payment type, and
 * how a stored method is chosen to pay an order, both at checkout and when a past order is
 * retried. The stub server is set up with a venue type, a payment requirement and stored cards.
 * The screens are driven by clicks, choices and confirmations. The order map the server keeps is
 * inspected after the test clock moves two seconds.
 */
package com.belravel.concessions.payment;

import androidx.recyclerview.widget.RecyclerView;

import com.belravel.concessions.PaymentTestSupport;
import com.belravel.concessions.R;
import com.belravel.concessions.core.data.model.PaymentMethods;
import com.belravel.concessions.core.payment.PaymentProcessor;
import com.belravel.concessions.ui.checkout.CheckoutActivity;
import com.belravel.concessions.ui.creditcard.PaymentManagementActivity;
import com.belravel.concessions.ui.orders.PastOrdersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class GatewayPaymentProcessorTest extends PaymentTestSupport {

    /** Rule: the venue's payment type names the processor; a type no gateway handles gives none. */
    @Test
    public void processorFollowsTheVenuePaymentType() {
        // Every enum value must map to a processor; a value the factory does not handle would give
        // a null processor and fail on getPaymentMethod.
        for (PaymentMethods method : PaymentMethods.values()) {
            PaymentProcessor processor = PaymentManager.Factory.getPaymentProcessor(method.name());
            assertEquals(method, processor.getPaymentMethod());
            assertTrue(processor.allowsStoredPaymentMethods());
        }
        assertNull(PaymentManager.Factory.getPaymentProcessor("CASH"));
    }

    /** J20 at checkout: the stored-method count, then the chosen stored method pays the order. */
    @Test
    public void checkoutPaysWithTheChosenStoredMethod() {
        server.payments.venuePaymentType("SHIFT4");
        server.paymentRequired = true;
        server.payments.storedMethod("SHIFT4", "4111111111111111");
        Map<String, Object> chosen = server.payments.storedMethod("SHIFT4", "5555555555554444");
        // Two stored SHIFT4 cards give a count of 2; the Single is unwrapped with blockingGet
        // before the checkout screen opens.
        assertEquals(2, (int) PaymentManager.Factory.getPaymentProcessor("SHIFT4").getNumberOfStoredPaymentMethods().blockingGet());
        addToCart("vendor-tacos", "nachos");
        CheckoutActivity activity = open(CheckoutActivity.buildIntent(app()));

        click(activity.findViewById(R.id.cart_checkout_button));
        // Index 1 picks the second stored card, the 5555 one kept as chosen, so the order's
        // payment must carry its identifier rather than the first card's.
        choose(1);
        confirm();
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        idle();

        Map<String, Object> order = server.orders.get(server.orders.size() - 1);
        assertEquals("SUBMITTED", order.get("status"));
        assertEquals(Map.of("paymentMethod", "SHIFT4", "identifier", chosen.get("identifier")), order.get("payment"));
    }

    /** J20 at retry: with no stored method, management opens under the host's key; then a stored one pays. */
    @Test
    public void retryOpensManagementUntilAMethodIsStored() {
        server.payments.venuePaymentType("BYPASS");
        server.paymentRequired = true;
        // The server's first order is the one retried; its map is read again after the retry, so
        // the server updates that order in place.
        Map<String, Object> failed = server.orders.get(0);
        PastOrdersActivity activity = open(PastOrdersActivity.buildIntent(app()));
        RecyclerView list = activity.findViewById(R.id.recycler_view);

        click(row(list, (String) failed.get("name")).findViewById(R.id.order_row_retry));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PaymentManagementActivity.class.getName(), started.intent.getComponent().getClassName());
        // Management is started for a result, and the request code must stay 861 for this check to
        // hold.
        assertEquals(861, started.requestCode);

        Map<String, Object> stored = server.payments.storedMethod("BYPASS", "4111111111111111");
        click(row(list, (String) failed.get("name")).findViewById(R.id.order_row_retry));
        // Now one BYPASS card is stored, so the same retry shows a choice, and index 0 is that
        // card.
        choose(0);
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        idle();
        assertEquals("SUBMITTED", failed.get("status"));
        assertEquals(stored.get("identifier"), ((Map<?, ?>) failed.get("payment")).get("identifier"));
    }
}
