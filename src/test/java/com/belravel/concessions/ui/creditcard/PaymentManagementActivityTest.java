/*
 * Exercises the screen that lists a gateway's stored payment methods and adds new ones. Each test
 * stores cards on the stub server and opens management for a gateway. It then drives row buttons,
 * dialogs, the shared card form or a hosted page in a WebView, feeding the page's result back to
 * management by hand. The checks read row texts, the server's stored-method maps (which change in
 * place), result codes, and the visibility of the list and the progress bar. Some checks run after
 * server errors or a trip to the background.
 */
package com.belravel.concessions.ui.creditcard;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.belravel.concessions.PaymentTestSupport;
import com.belravel.concessions.R;
import com.belravel.concessions.core.data.model.PaymentMethods;
import com.belravel.paymentform.PaymentFormActivity;
import com.belravel.paymentform.PaymentFormSDK.PaymentInformationField;

import com.belravel.stubs.ConcessionsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class PaymentManagementActivityTest extends PaymentTestSupport {

    /** J12: the stored methods listed; rename, make default (update), delete after confirming; a failed delete shows the list again. */
    @Test
    public void listsRenamesUpdatesAndDeletesStoredMethods() throws Exception {
        Map<String, Object> visa = server.payments.storedMethod("SHIFT4", "4111111111111111");
        server.payments.storedMethod("SHIFT4", "5555555555554444");
        RecyclerView list = manage(PaymentMethods.SHIFT4);
        // Two stored cards give three rows, and the delete below takes the count to two, so one
        // row is not a card.
        assertEquals(3, list.getAdapter().getItemCount());

        click(row(list, "Visa \u2022\u2022\u2022\u2022 1111  12/2040").findViewById(R.id.payment_method_rename));
        ((EditText) dialog().findViewById(R.id.payment_method_nickname)).setText("Work card");
        confirm();
        // The rename is read from the same map the server keeps, and the row text changes from
        // brand and last four to the nickname.
        assertEquals("Work card", visa.get("nickname"));

        click(row(list, "Work card  12/2040").findViewById(R.id.payment_method_update));
        assertEquals(true, visa.get("isDefault"));
        // Making the card default sets isDefault and adds a check mark before the row text.
        row(list, "\u2713 Work card  12/2040");

        click(row(list, "MasterCard \u2022\u2022\u2022\u2022 4444  12/2040").findViewById(R.id.payment_method_delete));
        confirm();
        // Only the Visa map is left in the server's list, and the rows drop from three to two.
        assertEquals(List.of(visa), server.payments.methods.get("SHIFT4"));
        assertEquals(2, list.getAdapter().getItemCount());

        // Emptying the server's list makes the next delete fail with the server's message. After
        // that the list is shown again and the progress bar is hidden.
        server.payments.methods.get("SHIFT4").clear();
        click(row(list, "\u2713 Work card  12/2040").findViewById(R.id.payment_method_delete));
        confirm();
        assertEquals("Unknown payment method", dialogMessage());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, management.findViewById(R.id.concessions_progress_bar).getVisibility());

        // a rename that cannot reach the server says so
        ConcessionsServer.stop();
        click(row(list, "\u2713 Work card  12/2040").findViewById(R.id.payment_method_rename));
        ((EditText) dialog().findViewById(R.id.payment_method_nickname)).setText("Home card");
        confirm();
        assertTrue(dialogMessage(), dialogMessage().startsWith("Failed to connect"));
    }

    /** Rules: "Add a card" opens the gateway's own screen; only FreedomPay, Bambora and SHIFT4 lists are editable. */
    @Test
    public void addOpensTheGatewaysScreenAndEditingFollowsTheGateway() {
        // One screen per gateway; a PaymentMethods value missing from this map gives a null class
        // and the loop fails on it.
        Map<PaymentMethods, Class<?>> screens = Map.of(PaymentMethods.AUTHORIZEDOTNET, PaymentFormActivity.class,
                PaymentMethods.BRAINTREE, AddBraintreeCreditCardActivity.class, PaymentMethods.FREEDOMPAY, AddCreditCardActivity.class,
                PaymentMethods.BAMBORA, AddBamboraCreditCardActivity.class, PaymentMethods.APPETIZE, AddAppetizeCreditCardActivity.class,
                PaymentMethods.SHIFT4, AddSHIFT4CreditCardActivity.class, PaymentMethods.BYPASS, AddBypassCreditCardActivity.class);
        for (PaymentMethods gateway : PaymentMethods.values()) {
            // Each pass stores a Visa for the gateway so its row exists and its delete button can
            // be checked.
            server.payments.storedMethod(gateway.name(), "4111111111111111");
            assertEquals(screens.get(gateway).getName(), addCard(gateway).getComponent().getClassName());
            View delete = row(management.findViewById(R.id.recycler_view), "Visa \u2022\u2022\u2022\u2022 1111  12/2040").findViewById(R.id.payment_method_delete);
            // Only these three gateways show the delete button; for the rest it is GONE.
            boolean editable = gateway == PaymentMethods.FREEDOMPAY || gateway == PaymentMethods.BAMBORA || gateway == PaymentMethods.SHIFT4;
            assertEquals(editable ? View.VISIBLE : View.GONE, delete.getVisibility());
        }
    }

    /** J13: Authorize.Net: the card form's card is encrypted by Accept and stored; Accept's error is shown and the list comes back. */
    @Test
    public void addsCardThroughAuthorizeNetAccept() {
        Intent form = addCard(PaymentMethods.AUTHORIZEDOTNET);
        // The card form is opened with only the expiration field listed.
        assertEquals(List.of(PaymentInformationField.Expiration), fields(form));
        enterCard(management, form, "4111111111111111", 3, 2031, null, null, null);
        row(management.findViewById(R.id.recycler_view), "Card \u2022\u2022\u2022\u2022 1111  03/2031");

        click(row(management.findViewById(R.id.recycler_view), "Add a card"));
        // A number ending 1112 is refused: its error shows, the list comes back and the server
        // still holds one method.
        enterCard(management, started(management), "4111111111111112", 3, 2031, null, null, null);
        assertEquals("Please provide valid credit card number.", dialogMessage());
        assertEquals(View.VISIBLE, management.findViewById(R.id.recycler_view).getVisibility());
        assertEquals(1, server.payments.methods.get("AUTHORIZEDOTNET").size());
    }

    /** J14: FreedomPay's hosted page returns 101 with the transaction id, which management stores. */
    @Test
    public void addsCardThroughFreedomPayHostedPage() throws Exception {
        Intent add = addCard(PaymentMethods.FREEDOMPAY);
        AddCreditCardActivity page = open(add);
        WebView webView = page.findViewById(R.id.web_view);
        // The hosted page is loaded from the local stub server with the platform and a version in
        // the query string.
        assertEquals("http://127.0.0.1:18081/api/payment/freedompay/hpp?os=Android&version=2.8.0", shadowOf(webView).getLastLoadedUrl());

        String next = submitHostedPage(webView, "4111111111111111", "12", "2030");
        // Returning true means the screen handles the next URL itself. The screen ends with
        // RESULT_SUCCESS, which is then delivered to management by hand.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, next));
        assertEquals(PaymentManagementActivity.RESULT_SUCCESS, shadowOf(page).getResultCode());
        shadowOf(management).receiveResult(add, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        idle();
        row(management.findViewById(R.id.recycler_view), "Visa \u2022\u2022\u2022\u2022 1111  12/2030");
    }

    /** Rules: hosted-page endings map to 101/102/103 (sub-domains too); Bambora's answer without a code fails. */
    @Test
    public void hostedPageEndingsGiveResultCodes() {
        // Each pair is a URL and the result code it must give. The upper-case SUCCESS host under a
        // sub-domain gives 101, cancel gives 102 and fail gives 103. A bambora: prefix marks a
        // Bambora case, where responseCode=21 gives 102 and no code gives 103.
        String[][] endings = {{"https://pay.SUCCESS.com/?transid=T1", "101"}, {"https://cancel.com/", "102"}, {"https://fail.com/", "103"},
                {"bambora:http://concessions-return.example/?responseCode=21&customerCode=P", "102"}, {"bambora:http://concessions-return.example/", "103"}};
        for (String[] ending : endings) {
            boolean bambora = ending[0].startsWith("bambora:");
            // With useCardIO off, Bambora opens its hosted page instead of the card form, so a
            // WebView is there to drive.
            server.payments.bamboraConfiguration.put("useCardIO", false);
            Activity page = open(bambora ? AddBamboraCreditCardActivity.buildIntent(app()) : AddCreditCardActivity.buildIntent(app()));
            WebView webView = page.findViewById(R.id.web_view);
            // The bambora: marker is stripped before the URL reaches the WebView client.
            assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, ending[0].replace("bambora:", "")));
            assertEquals(Integer.parseInt(ending[1]), shadowOf(page).getResultCode());
        }
    }

    /** A hosted page that has loaded stays uncovered when the user comes back to it from the background. */
    @Test
    public void loadedHostedPageHasNoSpinnerAfterBackground() {
        server.payments.bamboraConfiguration.put("useCardIO", false);
        for (Class<? extends Activity> screen : List.of(AddCreditCardActivity.class, AddBamboraCreditCardActivity.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, new Intent(app(), screen)).setup();
            idle();
            WebView webView = controller.get().findViewById(R.id.web_view);
            // onPageFinished is called by hand to mark the page loaded before the screen goes to
            // the background and back.
            shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
            controller.pause().stop().restart().start().resume();
            assertEquals(View.GONE, controller.get().findViewById(R.id.concessions_progress_bar).getVisibility());
        }
    }
}
