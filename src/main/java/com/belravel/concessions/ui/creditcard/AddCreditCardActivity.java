/*
 * Loads a web page from the SDK base URL in a WebView and turns navigation to one of three marker
 * hosts into an activity result. Both shouldOverrideUrlLoading overloads handle navigation: the
 * WebResourceRequest one on newer Android versions, the String one on older ones. Each checks the
 * success, cancel and fail hosts and copies the transid query parameter into EXTRA_TRANSACTION_ID.
 * It then sets the matching PaymentManagementActivity result and finishes. Any other URL loads
 * normally, and the spinner started in onCreate stops when a page finishes loading.
 */
package com.belravel.concessions.ui.creditcard;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belravel.concessions.R;
import com.belravel.concessions.analytics.Page;
import com.belravel.concessions.core.ConcessionsCoreManager;
import com.belravel.concessions.core.data.DataManager;
import com.belravel.concessions.ui.base.BaseActivity;
import com.belravel.concessions.ui.view.ProgressSpinnerView;

import java.util.Locale;

/**
 * Adds HPP credit card
 */
public class AddCreditCardActivity extends BaseActivity {

    /**
     * When the query parameter is absent, getQueryParameter returns null, so the result extra is
     * null.
     */
    private static final String TRANS_ID = "transid";

    /**
     * Matched by hasHost either exactly or as a parent domain, so "pay.success.com" matches but
     * "notsuccess.com" does not.
     */
    private static final String SUCCESS = "success.com";

    private static final String FAIL = "fail.com";

    private static final String CANCEL = "cancel.com";

    private ProgressSpinnerView mProgressSpinnerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.concessions_activity_add_credit_card);
        mProgressSpinnerView = findViewById(R.id.concessions_progress_bar);

        WebView webView = findViewById(R.id.web_view);
        webView.setWebViewClient(new CreditCardWebViewClient());
        // The headers map is sent only with this initial loadUrl request, not with later
        // navigations inside the page.
        webView.getSettings().setJavaScriptEnabled(true);
        mProgressSpinnerView.start();
        webView.loadUrl(buildURL(), DataManager.buildWebViewDefaultHeadersMap());
    }

    private class CreditCardWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri requestUri = request.getUrl();
            if (hasHost(requestUri, SUCCESS)) {
                Intent intent = new Intent();
                intent.putExtra(PaymentManagementActivity.EXTRA_TRANSACTION_ID, request.getUrl().getQueryParameter(TRANS_ID));
                setResult(PaymentManagementActivity.RESULT_SUCCESS, intent);
                finish();
                return true;
            } else if (hasHost(requestUri, CANCEL)) {
                Intent intent = new Intent();
                intent.putExtra(PaymentManagementActivity.EXTRA_TRANSACTION_ID, request.getUrl().getQueryParameter(TRANS_ID));
                setResult(PaymentManagementActivity.RESULT_CANCEL, intent);
                finish();
                return true;
            } else if (hasHost(requestUri, FAIL)) {
                Intent intent = new Intent();
                intent.putExtra(PaymentManagementActivity.EXTRA_TRANSACTION_ID, request.getUrl().getQueryParameter(TRANS_ID));
                setResult(PaymentManagementActivity.RESULT_FAIL, intent);
                finish();
                return true;
            } else {
                // The default WebViewClient returns false, which lets the WebView load any URL
                // that is not a marker host itself.
                return super.shouldOverrideUrlLoading(view, request);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            if (hasHost(uri, SUCCESS)) {
                Intent intent = new Intent();
                intent.putExtra(PaymentManagementActivity.EXTRA_TRANSACTION_ID, uri.getQueryParameter(TRANS_ID));
                setResult(PaymentManagementActivity.RESULT_SUCCESS, intent);
                finish();
                return true;
            } else if (hasHost(uri, CANCEL)) {
                Intent intent = new Intent();
                intent.putExtra(PaymentManagementActivity.EXTRA_TRANSACTION_ID, uri.getQueryParameter(TRANS_ID));
                setResult(PaymentManagementActivity.RESULT_CANCEL, intent);
                finish();
                return true;
            } else if (hasHost(uri, FAIL)) {
                Intent intent = new Intent();
                intent.putExtra(PaymentManagementActivity.EXTRA_TRANSACTION_ID, uri.getQueryParameter(TRANS_ID));
                setResult(PaymentManagementActivity.RESULT_FAIL, intent);
                finish();
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Stops the spinner started in onCreate whenever a page finishes loading.
            mProgressSpinnerView.stop();
        }
    }

    /**
     * Returns false for a null Uri or a Uri without a host, such as "about:blank". The host is
     * lowercased with Locale.US so "Success.COM" matches without locale-specific case rules. The
     * leading dot in the suffix check stops partial-label matches.
     */
    private static boolean hasHost(Uri uri, String expectedHost) {
        String host = uri == null ? null : uri.getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        return host.equals(expectedHost) || host.endsWith("." + expectedHost);
    }

    /**
     * Appends a fixed path with os and SDK version query parameters to the data manager's base
     * URL.
     */
    private String buildURL(){
        return ConcessionsCoreManager.getInstance().getDataManager().getBaseURL()
                + "/payment/freedompay/hpp?os=Android&version=" + DataManager.SDK_VERSION;
    }

    public static Intent buildIntent(Context context) {
        return new Intent(context, AddCreditCardActivity.class);
    }

    @Override
    public Page getPage() {
        return null;
    }
}
