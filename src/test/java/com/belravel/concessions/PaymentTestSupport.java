package com.belravel.concessions;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.belravel.concessions.core.data.model.PaymentMethods;
import com.belravel.concessions.ui.creditcard.PaymentManagementActivity;
import com.belravel.paymentform.PaymentFormSDK;
import com.belravel.paymentform.data.model.PaymentInformation;

import java.io.IOException;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the payment tests: the venue's gateway, the card form's answer, a hosted page
 * filled in as its browser would, and the processor's chooser.
 */
public abstract class PaymentTestSupport extends ConcessionsTestSupport {
    protected PaymentManagementActivity management;

    /** Opens payment management for the venue's gateway and presses "Add a card"; the intent it started. */
    protected Intent addCard(PaymentMethods gateway) {
        manage(gateway);
        click(row(management.findViewById(R.id.recycler_view), "Add a card"));
        return started(management);
    }

    protected RecyclerView manage(PaymentMethods gateway) {
        server.payments.venuePaymentType(gateway.name());
        management = open(PaymentManagementActivity.buildIntent(app()));
        return management.findViewById(R.id.recycler_view);
    }

    /** The card form (or add screen) the activity opened last. */
    protected static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** Answers the card form that the activity opened with the card. */
    protected static void enterCard(Activity activity, Intent form, String number, Integer month, Integer year, String cvv, String postalCode, String name) {
        shadowOf(activity).receiveResult(form, Activity.RESULT_OK, new Intent().putExtra(PaymentFormSDK.KEY_PAYMENT_INFORMATION,
                new PaymentInformation(number, month, year, cvv, postalCode, name)));
        idle();
    }

    @SuppressWarnings("unchecked")
    protected static List<PaymentFormSDK.PaymentInformationField> fields(Intent form) {
        return (List<PaymentFormSDK.PaymentInformationField>) form.getSerializableExtra("com.belravel.paymentform.key.fields");
    }

    /** Posts the card through the hosted page the web view loaded; the page's next URL. */
    protected static String submitHostedPage(WebView webView, String number, String month, String year) throws IOException {
        Request request = new Request.Builder().url(shadowOf(webView).getLastLoadedUrl())
                .post(new FormBody.Builder().add("number", number).add("month", month).add("year", year).build()).build();
        try (Response response = new OkHttpClient.Builder().followRedirects(false).build().newCall(request).execute()) {
            return response.header("Location");
        }
    }

    /** Picks a stored method in the processor's chooser. */
    protected static void choose(int index) {
        ListView list = ((AlertDialog) dialog()).getListView();
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        idle();
    }
}
