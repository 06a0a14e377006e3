package com.belravel.concessions.ui.creditcard;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.belravel.concessions.PaymentTestSupport;
import com.belravel.concessions.R;
import com.belravel.concessions.core.data.model.PaymentMethods;
import com.belravel.paymentform.PaymentFormSDK.PaymentInformationField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

    /** J17: Bypass: the tokenizer named by the server tokenizes the card; its error is shown. */
    @Test
    public void addsCardThroughBypassTokenizer() {
        AddBypassCreditCardActivity add = open(AddBypassCreditCardActivity.buildIntent(app()));
        enterCard(add, started(add), "4111111111111111", 3, 2031, null, null, null);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("1111", storedLastFour("BYPASS"));

        add = open(AddBypassCreditCardActivity.buildIntent(app()));
        enterCard(add, started(add), "4111111111111112", 3, 2031, null, null, null);
        assertEquals("Credit card is invalid", dialogMessage());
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
