/*
 * onCreate loads the hosted page with the SDK's default headers and shows the spinner until a page
 * finishes loading. Every navigation's host is checked to decide whether to end the screen and
 * what result to return.
 */
package com.belravel.concessions.ui.creditcard;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belravel.concessions.R;
import com.belravel.concessions.analytics.Page;
import com.belravel.concessions.core.ConcessionsCoreManager;
import com.belravel.concessions.core.data.DataManager;
import com.belravel.concessions.ui.base.BaseActivity;
import com.belravel.concessions.ui.view.ProgressSpinnerView;

/**
 * APPETIZE add-card screen: the server's hosted page takes the card and stores the method itself,
 * then navigates to success.com (RESULT_OK) or cancel.com / fail.com (RESULT_CANCELED). The
 * management screen reloads its list on resume.
 */
public class AddAppetizeCreditCardActivity extends BaseActivity {
    private ProgressSpinnerView mProgressSpinnerView;

    public static Intent buildIntent(Context context) {
        return new Intent(context, AddAppetizeCreditCardActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.concessions_activity_add_credit_card);
        mProgressSpinnerView = findViewById(R.id.concessions_progress_bar);
        // Started before loading; onPageFinished stops it for whichever page finishes first.
        mProgressSpinnerView.start();
        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String host = Uri.parse(url).getHost();
                // Case-insensitive full match on success, cancel or fail .com, or any subdomain of
                // them: "pay.SUCCESS.com" matches and "notsuccess.com" does not. A null host lets
                // the load go on.
                if (host != null && host.matches("(?i)(.*\\.)?(success|cancel|fail)\\.com")) {
                    // Lower-cased so that "Success.COM" also counts as success.
                    setResult(host.toLowerCase().endsWith("success.com") ? RESULT_OK : RESULT_CANCELED);
                    finish();
                    // true keeps the WebView from loading the redirect target; false lets every
                    // other URL load inside it.
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressSpinnerView.stop();
            }
        });
        // The base URL plus the hosted-page path, with the OS and the SDK version as query
        // parameters.
        webView.loadUrl(ConcessionsCoreManager.getInstance().getDataManager().getBaseURL()
                + "/payment/appetize/hpp?os=Android&version=" + DataManager.SDK_VERSION, DataManager.buildWebViewDefaultHeadersMap());
    }

    @Override
    public Page getPage() {
        // Error dialogs raised through BaseActivity on this screen get a null page.
        return null;
    }
}
