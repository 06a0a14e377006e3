package com.belravel.nba.mobile.analytics.nielsen;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.nba.mobileapp.R;

public class NielsenOptOutActivity extends YinzMenuActivity {

    private WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nielsen_opt_out_layout);
        webView = findViewById(R.id.nielsen_webview);

        String url = NielsenAnalyticsManager.getOptOutUrl();

        if (!TextUtils.isEmpty(url)) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

            webView.setWebViewClient(new NielsenWebViewClient());
            webView.setWebChromeClient(new WebChromeClient());

            webView.loadUrl(url);
        }
    }

    /**
     * A custom client that loads the actual Nielsen opt-out vs opt-in page and listening for a success
     * or failure to opt out.
     */
    private class NielsenWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("NIELSEN", "shouldOverrideUrlLoading: " + url);
            if (url.indexOf("nielsen") == 0) {
                // trap redirect of "nielsen://..." for opt out response (success/failure)
                NielsenAnalyticsManager.sendOptOutString(url);
                return true; // override wait for redirect
            }
            else {
                // handles home page and access to the privacy statement.
                return url == null; // allow for NULL
            }
        }
    }

}
