/*
 * Robolectric tests for the payment form. The activity is launched with PaymentFormSDK.getIntent
 * and a list of optional fields. The tests type into its EditTexts, press Done or Back, and check
 * the result code and the PaymentInformation returned.
 */
package com.belravel.paymentform;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.belravel.nba.mobileapp.R;
import com.belravel.paymentform.PaymentFormSDK.PaymentInformationField;
import com.belravel.paymentform.data.model.PaymentInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentFormActivityTest {

    /**
     * Builds the activity through create, start and resume, with only the given optional fields
     * requested.
     */
    private static PaymentFormActivity form(PaymentInformationField... fields) {
        return Robolectric.buildActivity(PaymentFormActivity.class, PaymentFormSDK.getIntent(RuntimeEnvironment.getApplication(), List.of(fields))).setup().get();
    }

    /**
     * Sets the text directly, as if the user had typed it.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The card number and the listed fields are asked; Done returns the card (4-digit year) under the module's key. */
    @Test
    public void asksTheListedFieldsAndReturnsTheCard() {
        PaymentFormActivity activity = form(PaymentInformationField.Expiration, PaymentInformationField.CVV);
        // Postal code and cardholder name were not requested, so both views are GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.paymentform_postal_code).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.paymentform_cardholder_name).getVisibility());
        // The spaces are typed in, but the returned card number has none.
        type(activity, R.id.paymentform_card_number, "4111 1111 1111 1111");
        type(activity, R.id.paymentform_expiration_month, "3");
        // A two-digit year of "31" comes back as 2031.
        type(activity, R.id.paymentform_expiration_year, "31");
        // The CVV stays a string, so its leading zero survives.
        type(activity, R.id.paymentform_cvv, "012");
        activity.findViewById(R.id.paymentform_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        PaymentInformation card = (PaymentInformation) shadowOf(activity).getResultIntent().getSerializableExtra("com.belravel.paymentform.key.payment.information");
        assertEquals(List.of("4111111111111111", 3, 2031, "012"), List.of(card.getCardNumber(), card.getExpirationMonth(), card.getExpirationYear(), card.getCVV()));
        assertNull(card.getPostalCode());
    }

    /** A bad entry keeps the form open; leaving it returns no data. */
    @Test
    public void badEntryStaysAndCancelReturnsNoData() {
        PaymentFormActivity activity = form(PaymentInformationField.Expiration);
        type(activity, R.id.paymentform_card_number, "4111111111111111");
        // Month 13 is outside 1–12, so Done leaves the form open.
        type(activity, R.id.paymentform_expiration_month, "13");
        type(activity, R.id.paymentform_expiration_year, "2031");
        activity.findViewById(R.id.paymentform_done).performClick();
        assertFalse(activity.isFinishing());

        // Back finishes the activity without setting a result intent.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
