/*
 * Collects a card and returns a Bambora result to the caller, by one of two paths picked from a
 * configuration fetched in onCreate. On the native path, the payment form runs for a result. Its
 * card is then posted with the configured passcode to the Bambora tokenization endpoint, and the
 * token, name and postal code go back as extras. Otherwise a JavaScript-enabled WebView loads a
 * hosted page, and a redirect to the callback host ends the activity with a result taken from the
 * responseCode parameter. The form result and the configuration can arrive in either order, so the
 * card waits in mPendingPaymentInformation until both exist.
 */
package com.belravel.concessions.ui.creditcard;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.annotations.SerializedName;
import com.belravel.concessions.R;
import com.belravel.concessions.analytics.Page;
import com.belravel.concessions.core.ConcessionsCoreManager;
import com.belravel.concessions.core.data.DataManager;
import com.belravel.concessions.core.data.model.response.BamboraConfigurationResponse;
import com.belravel.concessions.ui.base.BaseActivity;
import com.belravel.concessions.ui.view.ProgressSpinnerView;
import com.belravel.paymentform.PaymentFormSDK;
import com.belravel.paymentform.data.model.PaymentInformation;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Activity that displays an "Add Card" screen for adding a Bambora credit card.
 */
public class AddBamboraCreditCardActivity extends BaseActivity {

    /**
     * Request code for the payment form; onActivityResult handles only results carrying this code
     * and passes all others to the superclass.
     */
    private static final int RC = 965;
    /**
     * Query parameter on the callback URL whose value picks the result: "1" is success, "21" is
     * cancel, anything else is failure.
     */
    private static final String RESPONSE_CODE = "responseCode";
    /**
     * Host that marks the WebView's final redirect; only URLs whose host equals this exactly are
     * intercepted, and all others load normally.
     */
    private static final String CALLBACK = "concessions-return.example";
    /**
     * Query parameter on the callback URL whose value is returned as the profile ID on success and
     * on cancel.
     */
    private static final String PROFILE_CODE = "customerCode";
    /**
     * Set in the configuration onSuccess. The payment form is only launched from there, and a card
     * that reaches a recreated activity first waits in mPendingPaymentInformation, so this is
     * populated before a card reaches makeBamboraTokenizationRequest.
     */
    private BamboraConfigurationResponse mBamboraConfigurationResponse;
    /**
     * Set in onActivityResult and read by the configuration callback, which tokenizes it instead
     * of opening the form again when it is present.
     */
    private PaymentInformation mPendingPaymentInformation;
    private ProgressSpinnerView mProgressSpinnerView;
    /**
     * Configuration request started in onCreate; disposed in onDestroy so its callbacks are no
     * longer delivered to a destroyed activity.
     */
    private Disposable mDisposable;
    /**
     * Tokenization request; stays null until makeBamboraTokenizationRequest runs, hence the null
     * check in onDestroy.
     */
    private Disposable mBamboraDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.concessions_activity_add_bambora_credit_card);

        mProgressSpinnerView = findViewById(R.id.concessions_progress_bar);

        // The configuration is fetched on an IO thread and delivered on the main thread, since
        // both outcomes touch views or start activities; it is requested again on every onCreate,
        // including after recreation.
        mDisposable = ConcessionsCoreManager.getInstance().getDataManager()
                .getBamboraConfiguration()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<BamboraConfigurationResponse>() {

                    @Override
                    public void onSuccess(BamboraConfigurationResponse bamboraConfigurationResponse) {
                        mBamboraConfigurationResponse = bamboraConfigurationResponse;
                        // A waiting card means the form has already returned, so it is tokenized
                        // now rather than showing the form a second time.
                        if (mPendingPaymentInformation != null) {
                            makeBamboraTokenizationRequest(mPendingPaymentInformation, bamboraConfigurationResponse);
                            return;
                        }

                        // Use the payment form for credit card input
                        if (bamboraConfigurationResponse.isUseCardIO()) {
                            // Cardholder name and expiration are always requested, while CVV and
                            // postal code are added only when their flags are set; with both flags
                            // false the form gets two fields.
                            List<PaymentFormSDK.PaymentInformationField> paymentInformationFields = new ArrayList<>();
                            paymentInformationFields.add(PaymentFormSDK.PaymentInformationField.CardholderName);
                            paymentInformationFields.add(PaymentFormSDK.PaymentInformationField.Expiration);
                            if (bamboraConfigurationResponse.isCollectCVV()) {
                                // CVV
                                paymentInformationFields.add(PaymentFormSDK.PaymentInformationField.CVV);
                            }

                            if (bamboraConfigurationResponse.isCollectPostalCode()) {
                                // Postal code
                                paymentInformationFields.add(PaymentFormSDK.PaymentInformationField.PostalCode);
                            }
                            // The form's card comes back in onActivityResult under RC.
                            startActivityForResult(PaymentFormSDK.getIntent(AddBamboraCreditCardActivity.this, paymentInformationFields), RC);
                        } else {
                            // Display the WebView
                            WebView webView = findViewById(R.id.web_view);
                            webView.setVisibility(View.VISIBLE);
                            // The client watches for the callback redirect and stops the spinner
                            // when a page finishes.
                            webView.setWebViewClient(new CreditCardWebViewClient());
                            webView.getSettings().setJavaScriptEnabled(true);
                            // Loads the hosted page with the shared default WebView headers;
                            // JavaScript is turned on first so it applies to this load.
                            webView.loadUrl(buildURL(), DataManager.buildWebViewDefaultHeadersMap());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only the spinner is stopped: no result is set, and the screen stays open
                        // with neither the form nor the WebView shown.
                        mProgressSpinnerView.stop();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Started on every resume but over a shown WebView, whose pages stop it once loaded. It is
        // stopped only by a configuration error or by a WebView page finishing.
        if (findViewById(R.id.web_view).getVisibility() != View.VISIBLE) {
            mProgressSpinnerView.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }

        if (mBamboraDisposable != null && !mBamboraDisposable.isDisposed()) {
            mBamboraDisposable.dispose();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the form's request code is handled here.
        if (requestCode == RC) {
            if (data != null) {
                // A result without this extra leaves the activity waiting with nothing sent.
                PaymentInformation paymentInformation = (PaymentInformation) data.getSerializableExtra(PaymentFormSDK.KEY_PAYMENT_INFORMATION);
                if (paymentInformation != null) {
                    // Stored first, so that if the configuration is still loading, its callback
                    // finds the card and tokenizes it.
                    mPendingPaymentInformation = paymentInformation;
                    if (mBamboraConfigurationResponse != null) {
                        makeBamboraTokenizationRequest(paymentInformation, mBamboraConfigurationResponse);
                    }
                }
            } else {
                // A null result Intent ends this activity without calling setResult.
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public Page getPage() {
        // No Page is given for this screen.
        return null;
    }

    /**
     * Builds the URL used on the WebView
     */
    private String buildURL() {
        // Gives the base URL followed by /payment/bambora/hpp?os=Android&version= and the
        // SDK_VERSION value.
        StringBuilder url = new StringBuilder();
        url.append(ConcessionsCoreManager.getInstance().getDataManager().getBaseURL());
        url.append("/payment/bambora/hpp?");
        url.append("os=Android");
        url.append("&version=");
        url.append(DataManager.SDK_VERSION);

        return url.toString();
    }

    /**
     * Makes a REST request to get the Bambora token
     *
     * @param paymentInformation        Credit card information
     * @param bamboraConfigurationResponse Object containing the Bambora configuration
     */
    private void makeBamboraTokenizationRequest(final PaymentInformation paymentInformation, BamboraConfigurationResponse bamboraConfigurationResponse) {
        // Month is zero-padded to two digits: 7 becomes "07", and 11 stays "11".
        String month = paymentInformation.getExpirationMonth() < 10 ? "0" + paymentInformation.getExpirationMonth() : String.valueOf(paymentInformation.getExpirationMonth());
        // Year keeps the digits after the first two, so 2027 becomes "27"; the year needs at least
        // two digits or substring throws.
        String year = String.valueOf(paymentInformation.getExpirationYear()).substring(2);

        // A new client is built for each call; redirects are not followed, and reads wait up to 60
        // seconds.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().followRedirects(false)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        // Base URL comes from a string resource; Gson writes the body and reads the reply, and the
        // RxJava2 adapter lets the call return a Single.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.concessions_bambora_base_url))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        BamboraService service = retrofit.create(BamboraService.class);


        // The passcode goes in the Authorization header as "Passcode " followed by the configured
        // value; the body carries the card number, padded month, two-digit year and CVV.
        mBamboraDisposable = service.getBamboraToken("Passcode " + bamboraConfigurationResponse.getPaymentPasscode(), new BamboraTokenRequest(paymentInformation.getCardNumber(), month, year, paymentInformation.getCVV()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<BamboraTokenResponse>() {

                    @Override
                    public void onSuccess(BamboraTokenResponse bamboraTokenResponse) {
                        Intent intent = new Intent();
                        // The token is returned together with the cardholder name and postal code
                        // taken from the form's result.
                        intent.putExtra(PaymentManagementActivity.EXTRA_BAMBORA_TOKEN, bamboraTokenResponse.getToken());
                        intent.putExtra(PaymentManagementActivity.EXTRA_BAMBORA_NAME, paymentInformation.getCardholderName());
                        intent.putExtra(PaymentManagementActivity.EXTRA_BAMBORA_CODE, paymentInformation.getPostalCode());
                        setResult(PaymentManagementActivity.RESULT_SUCCESS, intent);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure, including a non-2xx HTTP status reported by Retrofit as an
                        // error, finishes with RESULT_FAIL and an empty Intent.
                        setResult(PaymentManagementActivity.RESULT_FAIL, new Intent());
                        finish();
                    }
                });
    }

    /**
     * Builds a new Intent object for AddBamboraCreditCardActivity.
     *
     * @param context Context object
     * @return A new Intent object for AddBamboraCreditCardActivity
     */
    public static Intent buildIntent(Context context) {
        return new Intent(context, AddBamboraCreditCardActivity.class);
    }

    /**
     * Turns the redirect to the callback host into the activity's result; both overloads apply the
     * same mapping, since older Android versions call the String form and newer ones the
     * WebResourceRequest form.
     */
    private class CreditCardWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String requestURL = request.getUrl().toString();
            // Host is compared exactly, so any other host, subdomains included, gets default
            // handling.
            if (CALLBACK.equals(request.getUrl().getHost())) {
                if (requestURL.contains(CALLBACK)) {
                    String responseCode = request.getUrl().getQueryParameter(RESPONSE_CODE);
                    // String.valueOf turns a missing parameter into "null", which falls into the
                    // failure branch instead of making the switch throw on a null String.
                    switch (String.valueOf(responseCode)) {
                        case "1":
                            Intent intent = new Intent();
                            // On success the customerCode parameter becomes the profile ID extra.
                            intent.putExtra(PaymentManagementActivity.EXTRA_BAMBORA_PROFILE_ID, request.getUrl().getQueryParameter(PROFILE_CODE));
                            setResult(PaymentManagementActivity.RESULT_SUCCESS, intent);
                            finish();
                            // Returning true stops the WebView from loading the callback URL
                            // itself.
                            return true;
                        // Code "21" returns RESULT_CANCEL and still passes the profile ID.
                        case "21":
                            intent = new Intent();
                            intent.putExtra(PaymentManagementActivity.EXTRA_BAMBORA_PROFILE_ID, request.getUrl().getQueryParameter(PROFILE_CODE));
                            setResult(PaymentManagementActivity.RESULT_CANCEL, intent);
                            finish();
                            return true;
                        default:
                            // Any other code, or none, fails with no extras.
                            intent = new Intent();
                            setResult(PaymentManagementActivity.RESULT_FAIL, intent);
                            finish();
                            return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, request);
            } else {
                return super.shouldOverrideUrlLoading(view, request);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Same mapping as the overload above, applied to the URL given as a String.
            Uri uri = Uri.parse(url);
            if (CALLBACK.equals(uri.getHost())) {
                if (url.contains(CALLBACK)) {
                    String responseCode = uri.getQueryParameter(RESPONSE_CODE);
                    switch (String.valueOf(responseCode)) {
                        case "1":
                            Intent intent = new Intent();
                            intent.putExtra(PaymentManagementActivity.EXTRA_BAMBORA_PROFILE_ID, uri.getQueryParameter(PROFILE_CODE));
                            setResult(PaymentManagementActivity.RESULT_SUCCESS, intent);
                            finish();
                            return true;
                        case "21":
                            intent = new Intent();
                            intent.putExtra(PaymentManagementActivity.EXTRA_BAMBORA_PROFILE_ID, uri.getQueryParameter(PROFILE_CODE));
                            setResult(PaymentManagementActivity.RESULT_CANCEL, intent);
                            finish();
                            return true;
                        default:
                            intent = new Intent();
                            setResult(PaymentManagementActivity.RESULT_FAIL, intent);
                            finish();
                            return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Stops the spinner after every page that finishes loading in this WebView.
            mProgressSpinnerView.stop();
        }
    }

    /**
     * Gson target for the tokenization reply, mapping the JSON keys token, code, version and
     * message; this activity reads only the token.
     */
    private static class BamboraTokenResponse implements Serializable {
        @SerializedName("token")
        private String mToken;
        @SerializedName("code")
        private String mCode;
        @SerializedName("version")
        private int mVersion;
        @SerializedName("message")
        private String mMessage;

        BamboraTokenResponse() {

        }

        String getToken() {
            return mToken;
        }

        String getCode() {
            return mCode;
        }

        int getVersion() {
            return mVersion;
        }

        String getMessage() {
            return mMessage;
        }
    }

    /**
     * JSON body for the tokenization call; makeBamboraTokenizationRequest passes the month and
     * year already formatted as two-digit strings.
     */
    private static class BamboraTokenRequest {
        @SerializedName("number")
        private String mNumber;
        @SerializedName("expiry_month")
        private String mExpiryMonth;
        @SerializedName("expiry_year")
        private String mExpiryYear;
        @SerializedName("cvd")
        private String mCVD;

        BamboraTokenRequest(String number, String expiryMonth, String expiryYear, String CVD) {
            mNumber = number;
            mExpiryMonth = expiryMonth;
            mExpiryYear = expiryYear;
            mCVD = CVD;
        }
    }

    /**
     * The leading slash resolves the path against the host of the base URL, dropping any path the
     * base URL has.
     */
    private interface BamboraService {
        @POST("/scripts/tokenization/tokens")
        Single<BamboraTokenResponse> getBamboraToken(@Header("Authorization") String passcode, @Body BamboraTokenRequest bamboraTokenRequest);
    }
}
