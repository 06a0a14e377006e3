package com.belravel.concessions.ui.creditcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.belravel.concessions.PaymentTestSupport;
import com.belravel.concessions.R;
import com.belravel.concessions.core.data.model.PaymentMethods;
import com.belravel.paymentform.PaymentFormSDK;
import com.belravel.paymentform.PaymentFormSDK.PaymentInformationField;
import com.belravel.paymentform.data.model.PaymentInformation;
import com.belravel.stubs.ConcessionsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class AddCreditCardGatewaysTest extends PaymentTestSupport {

    private String storedLastFour(String gateway) {
        return (String) server.payments.methods.get(gateway).get(0).get("lastFour");
    }

    /** J15: Braintree's SDK, started with the server's authorization, tokenizes the card; the nonce is stored. */
    @Test
    public void addsCardThroughBraintree() throws InterruptedException {
        AddBraintreeCreditCardActivity add = open(AddBraintreeCreditCardActivity.buildIntent(app()));
        Intent form = started(add);
        assertEquals(List.of(PaymentInformationField.Expiration), fields(form));
        enterCard(add, form, "4111111111111111", 3, 2031, null, null, null);
        for (int i = 0; i < 200 && !add.isFinishing(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("1111", storedLastFour("BRAINTREE"));
    }

    /** J16: Bambora, by its own card form (token; a refused card fails) and by its hosted page (profile), both stored by management. */
    @Test
    public void addsCardThroughBamboraFormAndHostedPage() throws Exception {
        Intent add = addCard(PaymentMethods.BAMBORA);
        AddBamboraCreditCardActivity page = open(add);
        Intent form = started(page);
        assertEquals(List.of(PaymentInformationField.CardholderName, PaymentInformationField.Expiration, PaymentInformationField.CVV), fields(form));
        enterCard(page, form, "4111111111111111", 3, 2031, "012", null, "Ann Lee");
        assertEquals("Ann Lee", shadowOf(page).getResultIntent().getStringExtra(PaymentManagementActivity.EXTRA_BAMBORA_NAME));
        shadowOf(management).receiveResult(add, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        idle();

        page = open(add);
        enterCard(page, started(page), "4111111111111112", 3, 2031, "012", null, "Ann Lee");
        assertEquals(PaymentManagementActivity.RESULT_FAIL, shadowOf(page).getResultCode());

        server.payments.bamboraConfiguration.put("useCardIO", false);
        page = open(add);
        WebView webView = page.findViewById(R.id.web_view);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, submitHostedPage(webView, "5555555555554444", "12", "2030")));
        shadowOf(management).receiveResult(add, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        idle();
        RecyclerView list = management.findViewById(R.id.recycler_view);
        row(list, "Visa \u2022\u2022\u2022\u2022 1111  03/2031");
        row(list, "MasterCard \u2022\u2022\u2022\u2022 4444  12/2030");
    }

    /** J17: Bypass: the tokenizer named by the server tokenizes the card; its error is shown, and so is a failure to store the card. */
    @Test
    public void addsCardThroughBypassTokenizer() throws Exception {
        AddBypassCreditCardActivity add = open(AddBypassCreditCardActivity.buildIntent(app()));
        enterCard(add, started(add), "4111111111111111", 3, 2031, null, null, null);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("1111", storedLastFour("BYPASS"));

        add = open(AddBypassCreditCardActivity.buildIntent(app()));
        enterCard(add, started(add), "4111111111111112", 3, 2031, null, null, null);
        assertEquals("Credit card is invalid", dialogMessage());

        // the card is tokenized, then the server is gone when it is to be stored: an error, then the screen closes
        add = open(AddBypassCreditCardActivity.buildIntent(app()));
        shadowOf(add).receiveResult(started(add), Activity.RESULT_OK, new Intent().putExtra(PaymentFormSDK.KEY_PAYMENT_INFORMATION,
                new PaymentInformation("4111111111111111", 3, 2031, null, null, null)));
        ConcessionsServer.stop();
        idle();
        confirm();
        assertTrue(add.isFinishing());
    }

    /** A screen recreated while its card form is open (rotation, process death) takes the form's card and opens no second form. */
    @Test
    public void recreatedScreenTakesTheOpenFormsCard() {
        for (Class<? extends Activity> screen : List.of(AddBraintreeCreditCardActivity.class, AddSHIFT4CreditCardActivity.class,
                AddBypassCreditCardActivity.class, AddBamboraCreditCardActivity.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, new Intent(app(), screen)).setup();
            idle();
            Intent form = started(controller.get());
            Bundle state = new Bundle();
            controller.pause().stop().saveInstanceState(state).destroy();
            // as Android does, the recreated screen gets the form's result before its own requests answer
            controller = Robolectric.buildActivity(screen, new Intent(app(), screen)).create(state).start();
            enterCard(controller.get(), form, "4111111111111111", 3, 2031, "012", "15213", "Ann Lee");
            assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
            if (screen != AddBraintreeCreditCardActivity.class) {
                assertEquals(screen == AddBamboraCreditCardActivity.class ? PaymentManagementActivity.RESULT_SUCCESS : Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
            }
        }
        assertEquals("1111", storedLastFour("BYPASS"));
    }

    /** J18: a Bypass stored-value card, added from management's row for its system. */
    @Test
    public void addsBypassStoredValueCard() {
        click(row(manage(PaymentMethods.BYPASS), "Add Gift Card"));
        AddBypassStoredValueCardActitity add = open(started(management));
        assertFalse(add.findViewById(R.id.done).isEnabled());
        ((EditText) add.findViewById(R.id.card_number)).setText("6006491234");
        click(add.findViewById(R.id.done));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("1234", storedLastFour("BYPASS"));
    }

    /** J19: SHIFT4 i4Go gets the card with its CVV as typed ("012") and postal code; the token is stored. */
    @Test
    public void addsCardThroughShift4() {
        AddSHIFT4CreditCardActivity add = open(AddSHIFT4CreditCardActivity.buildIntent(app()));
        Intent form = started(add);
        assertEquals(List.of(PaymentInformationField.Expiration, PaymentInformationField.CVV, PaymentInformationField.PostalCode), fields(form));
        enterCard(add, form, "4111111111111111", 3, 2031, "012", "15213", null);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("1111", storedLastFour("SHIFT4"));
    }

    /** APPETIZE: its hosted page stores the card; success.com ends the screen with RESULT_OK. */
    @Test
    public void addsCardThroughAppetizeHostedPage() throws Exception {
        AddAppetizeCreditCardActivity add = open(AddAppetizeCreditCardActivity.buildIntent(app()));
        WebView webView = add.findViewById(R.id.web_view);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, submitHostedPage(webView, "4111111111111111", "12", "2030")));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("1111", storedLastFour("APPETIZE"));
    }
}
