/*
 * Collects a card in the payment form, turns it into a token, and saves that token as a BYPASS
 * payment method. onCreate fetches client information, which supplies the token URL and API key.
 * When that fetch succeeds, the payment form is launched. onActivityResult keeps the returned card
 * and, once client information exists, starts tokenization. A successful token goes to
 * createPaymentMethod, which sets RESULT_OK and finishes. clientInformationResponse and
 * pendingPaymentInformation let the form result and the client information arrive in either order,
 * and each request's Disposable is released in onDestroy.
 */
package com.belravel.concessions.ui.creditcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.annotations.SerializedName;
import com.belravel.concessions.ConcessionsSDK;
import com.belravel.concessions.R;
import com.belravel.concessions.analytics.Page;
import com.belravel.concessions.core.ConcessionsCoreManager;
import com.belravel.concessions.core.data.model.PaymentMethods;
import com.belravel.concessions.core.data.model.request.PaymentMethodRequest;
import com.belravel.concessions.core.data.model.response.BypassClientInformationResponse;
import com.belravel.concessions.core.data.model.response.GenericResponse;
import com.belravel.concessions.ui.base.BaseActivity;
import com.belravel.concessions.ui.view.ProgressSpinnerView;
import com.belravel.concessions.util.UIUtils;
import com.belravel.paymentform.PaymentFormSDK;
import com.belravel.paymentform.data.model.PaymentInformation;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public class AddBypassCreditCardActivity extends BaseActivity {

    /**
     * Request code for the payment form launched from the client-information onSuccess;
     * onActivityResult handles only results carrying it and passes all others to super.
     */
    private static final int RC = 9796;

    private ProgressSpinnerView progressSpinnerView;

    /**
     * Null until the client-information request succeeds. After that it supplies the Retrofit base
     * URL and the X-API-KEY value for tokenization, and onActivityResult checks it before
     * tokenizing.
     */
    private BypassClientInformationResponse clientInformationResponse;

    /**
     * The form's card when its result reaches a recreated activity before the client information.
     */
    private PaymentInformation pendingPaymentInformation;

    /**
     * Each is assigned when its request is subscribed and disposed in onDestroy, so no request
     * callback runs against the destroyed activity.
     */
    private Disposable clientInformationDisposable, tokenizationDisposable, createPaymentMethodDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.concessions_activity_add_bypass_credit_card);
        progressSpinnerView = findViewById(R.id.concessions_progress_bar);
        // The payment form is launched only from onSuccess, and a card that comes back before it
        // waits there, so clientInformationResponse is always set before tokenization reads its
        // token URL and API key.
        clientInformationDisposable = ConcessionsCoreManager.getInstance().getDataManager()
                .getBypassClientInformation()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<BypassClientInformationResponse>() {
                    @Override
                    public void onSuccess(BypassClientInformationResponse response) {
                        clientInformationResponse = response;
                        if (pendingPaymentInformation != null) {
                            makeBypassTokenizationRequest(pendingPaymentInformation);
                            return;
                        }
                        // The field list passed to the form holds only Expiration.
                        List<PaymentFormSDK.PaymentInformationField> fields = new ArrayList<>();
                        fields.add(PaymentFormSDK.PaymentInformationField.Expiration);
                        startActivityForResult(PaymentFormSDK.getIntent(AddBypassCreditCardActivity.this, fields), RC);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only the spinner is stopped here; no dialog is shown and the activity
                        // stays open.
                        progressSpinnerView.stop();
                    }
                });

        // The colors are copied into the payment form SDK here, in onCreate, which runs before the
        // form can be launched from the asynchronous onSuccess.
        PaymentFormSDK.setActionBarColor(ConcessionsSDK.getInstance().getActionBarColor());
        PaymentFormSDK.setActionBarTextColor(ConcessionsSDK.getInstance().getActionBarTextColor());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarted on every resume, including the return from the payment form while tokenization
        // is still running.
        progressSpinnerView.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (clientInformationDisposable != null && !clientInformationDisposable.isDisposed()) {
            clientInformationDisposable.dispose();
        }
        if (tokenizationDisposable != null && !tokenizationDisposable.isDisposed()) {
            tokenizationDisposable.dispose();
        }
        if (createPaymentMethodDisposable != null && !createPaymentMethodDisposable.isDisposed()) {
            createPaymentMethodDisposable.dispose();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC) {
            // A null data intent finishes the activity. Data without a PaymentInformation extra
            // leaves it open with nothing more to do.
            if (data != null) {
                final PaymentInformation paymentInformation = (PaymentInformation) data.getSerializableExtra(PaymentFormSDK.KEY_PAYMENT_INFORMATION);
                if (paymentInformation != null) {
                    // The card is always stored. Tokenization starts here only if client
                    // information has already arrived; otherwise the client-information onSuccess
                    // starts it with this stored card.
                    pendingPaymentInformation = paymentInformation;
                    if (clientInformationResponse != null) {
                        makeBypassTokenizationRequest(paymentInformation);
                    }
                }
            } else {
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Precondition: clientInformationResponse is non-null, because its token URL and API key are
     * read unguarded. A new OkHttp client and Retrofit instance are built on each call.
     */
    private void makeBypassTokenizationRequest(final PaymentInformation creditCard) {
        // Redirects are not followed, so a 3xx reply comes back as a non-2xx response, which
        // Retrofit reports as an HttpException in onError. Reads may take up to 60 seconds.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .followRedirects(false)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(clientInformationResponse.getTokenUrl())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        BypassTokenizationService tokenizationService = retrofit.create(BypassTokenizationService.class);

        // Sends the API key as the X-API-KEY header and posts the number, month and year as
        // strings in the nested credit_card JSON object.
        tokenizationDisposable = tokenizationService.tokenize(clientInformationResponse.getApiKey(),
                new BypassTokenizationRequest(creditCard.getCardNumber(),
                        creditCard.getExpirationMonth().toString(),
                        creditCard.getExpirationYear().toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<BypassTokenizationResponse>() {
                    @Override
                    public void onSuccess(BypassTokenizationResponse response) {
                        createPaymentMethod(creditCard, response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // For an HTTP error with a body, the body is parsed as JSON and its
                        // "error" string is shown in a dialog whose action finishes the activity.
                        // If the body is missing, unreadable, not JSON or lacks "error", only a
                        // stack trace is printed and the activity stays open. Any other error
                        // finishes at once with no dialog.
                        if (e instanceof HttpException) {
                            try {
                                if (((HttpException) e).response().errorBody() != null) {
                                    final JSONObject errorJson = new JSONObject(((HttpException) e).response().errorBody().string());
                                    UIUtils.showErrorDialog(AddBypassCreditCardActivity.this, getString(R.string.com_belravel_concessions_error_title), errorJson.getString("error"), new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    }, getPage());
                                }
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            finish();
                        }
                    }
                });
    }

    /**
     * Precondition: the card number has at least 10 characters. For 16 digits, 16 - 10 = 6 bullets
     * are added, giving 6 digits, 6 bullets and 4 digits, the same length as the input. With 6 to
     * 9 characters no bullets are added and the two slices overlap; with fewer than 6 the
     * substring calls throw.
     */
    private void createPaymentMethod(PaymentInformation paymentInformation, BypassTokenizationResponse response) {
        PaymentMethodRequest paymentMethodRequest = new PaymentMethodRequest();
        // Masked card number: first 6 and last 4 digits, bullets in between
        String bullets = "";
        for (int i = 0; i < paymentInformation.getCardNumber().length() - 10; i++) {
            bullets = bullets + "\u2022";
        }
        String maskedCardNumber = paymentInformation.getCardNumber().substring(0, 6) + bullets
                + paymentInformation.getCardNumber().substring(paymentInformation.getCardNumber().length() - 4);
        // This request carries the token, the expiry and the masked number; the full card number
        // is passed only to the tokenization endpoint.
        paymentMethodRequest.setBypassData(response.getToken(),
                paymentInformation.getExpirationMonth().toString(),
                paymentInformation.getExpirationYear().toString(),
                maskedCardNumber);

        createPaymentMethodDisposable = ConcessionsCoreManager.getInstance().getDataManager()
                .createPaymentMethod(PaymentMethods.BYPASS.name(), paymentMethodRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<GenericResponse>() {
                    @Override
                    public void onSuccess(GenericResponse response) {
                        // On success, handleGenericResponse receives a Runnable that sets
                        // RESULT_OK and finishes. On failure, the dialog overload used here gets
                        // no Runnable, so nothing in this code finishes the activity.
                        if (response.isSuccessful()) {
                            UIUtils.handleGenericResponse(AddBypassCreditCardActivity.this, response, new Runnable() {
                                @Override
                                public void run() {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                        } else {
                            UIUtils.showErrorDialog(AddBypassCreditCardActivity.this, response.getTitle(), response.getMessage(), getPage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport-level failures show the exception message, and the dialog's
                        // action finishes the activity without setting a result.
                        UIUtils.showErrorDialog(AddBypassCreditCardActivity.this, getString(R.string.com_belravel_concessions_error_title), e.getMessage(), new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, getPage());
                    }
                });
    }

    /**
     * The relative "tokens" path is resolved against the base URL taken from
     * clientInformationResponse.
     */
    private interface BypassTokenizationService {
        @POST("tokens")
        Single<BypassTokenizationResponse> tokenize(@Header("X-API-KEY") String apiKey, @Body BypassTokenizationRequest request);
    }

    /**
     * Gson serializes this as a credit_card object holding number, month and year, matching the
     * SerializedName keys.
     */
    private static class BypassTokenizationRequest {
        @SerializedName("credit_card")
        private CreditCard creditCard;

        BypassTokenizationRequest(String number, String month, String year) {
            creditCard = new CreditCard(number, month, year);
        }

        private class CreditCard {
            @SerializedName("number")
            private String number;

            @SerializedName("month")
            private String month;

            @SerializedName("year")
            private String year;

            public CreditCard(String number, String month, String year) {
                this.number = number;
                this.month = month;
                this.year = year;
            }
        }
    }

    /**
     * Gson builds this through the no-argument constructor and fills token from the "token" key by
     * reflection.
     */
    private static class BypassTokenizationResponse {
        @SerializedName("token")
        private String token;

        BypassTokenizationResponse() {
        }

        public String getToken() {
            return token;
        }
    }

    /**
     * The intent carries no extras; everything the activity needs is fetched in onCreate.
     */
    public static Intent buildIntent(Context context) {
        return new Intent(context, AddBypassCreditCardActivity.class);
    }

    @Override
    public Page getPage() {
        return null;
    }
}
