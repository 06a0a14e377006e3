/*
 * Collects card details through a separate payment form and turns them into a stored payment
 * method in three chained network steps. onCreate launches the form for a result, and
 * onActivityResult hands the returned PaymentInformation to a pre-authorization request on the
 * data manager. That response supplies the URL and access block for a form-encoded token request.
 * A non-empty unique id from the token reply is then sent back to the data manager as a new
 * payment method. Each step subscribes on the io scheduler, observes on the main thread and keeps
 * its Disposable in its own field, so onDestroy can cancel any step still pending.
 */
package com.belravel.concessions.ui.creditcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.belravel.concessions.ConcessionsSDK;
import com.belravel.concessions.R;
import com.belravel.concessions.analytics.Page;
import com.belravel.concessions.core.ConcessionsCoreManager;
import com.belravel.concessions.core.data.model.PaymentMethods;
import com.belravel.concessions.core.data.model.request.PaymentMethodRequest;
import com.belravel.concessions.core.data.model.response.GenericResponse;
import com.belravel.concessions.core.data.model.response.Shift4PreauthorizeResponse;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * {@link android.app.Activity} that is responsible for gathering the user's credit card info and its tokenization
 * with SHIFT4.
 *
 */
public class AddSHIFT4CreditCardActivity extends BaseActivity {

    /**
     * Request code that ties the payment form launch to onActivityResult; this activity's own
     * handling ignores results that arrive with any other code.
     */
    private static final int RC = 9796;

    /**
     * One subscription per network step, in order: pre-authorization, tokenization, payment-method
     * creation.
     */
    private Disposable mDisposable;
    private Disposable mShift4Disposable;
    private Disposable mCreatePaymentMethodDisposable;

    private ProgressSpinnerView mProgressSpinnerView;

    /**
     * Assigned in the pre-authorization success handler and read by the tokenization step for its
     * base URL and access block, so that step must not run before the assignment.
     */
    private Shift4PreauthorizeResponse mShift4PreauthorizeResponse;

    /**
     * The field list asks the form for expiration, CVV and postal code; each of these is later
     * sent, with the card number, as its own form parameter of the token request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.concessions_activity_add_shift4_credit_card);

        mProgressSpinnerView = findViewById(R.id.concessions_progress_bar);

        // Colors are set on the form's class before its intent is built, so the form opens with
        // the action bar colors configured in ConcessionsSDK.
        PaymentFormSDK.setActionBarColor(ConcessionsSDK.getInstance().getActionBarColor());
        PaymentFormSDK.setActionBarTextColor(ConcessionsSDK.getInstance().getActionBarTextColor());
        List<PaymentFormSDK.PaymentInformationField> paymentInformationFields = new ArrayList<PaymentFormSDK.PaymentInformationField>();
        paymentInformationFields.add(PaymentFormSDK.PaymentInformationField.Expiration);
        paymentInformationFields.add(PaymentFormSDK.PaymentInformationField.CVV);
        paymentInformationFields.add(PaymentFormSDK.PaymentInformationField.PostalCode);
        Intent intent = PaymentFormSDK.getIntent(this, paymentInformationFields);
        // A recreated activity gets the result of the form already open.
        if (savedInstanceState == null) {
            startActivityForResult(intent, RC);
        }
    }

    /**
     * The spinner animates only while the activity is in the foreground; onActivityResult runs
     * before onResume, so after the form closes the spinner is running while the network steps
     * proceed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mProgressSpinnerView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mProgressSpinnerView.stop();
    }

    /**
     * Disposes each subscription that exists and is still active, so no handler from a pending
     * step runs after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        if (mShift4Disposable != null && !mShift4Disposable.isDisposed()) {
            mShift4Disposable.dispose();
        }
        if (mCreatePaymentMethodDisposable != null && !mCreatePaymentMethodDisposable.isDisposed()) {
            mCreatePaymentMethodDisposable.dispose();
        }
    }

    /**
     * The flow continues only when the form request returns data holding a PaymentInformation
     * extra; resultCode is not checked, and any other result leaves the activity unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC && data != null) {
            PaymentInformation paymentInformation = (PaymentInformation) data.getSerializableExtra(PaymentFormSDK.KEY_PAYMENT_INFORMATION);

            if (paymentInformation != null) {
                makeShift4AuthorizationRequest(paymentInformation);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * On success the response is stored before tokenization starts, because the next step reads it
     * from the field; on error the spinner is stopped and the flow goes no further.
     */
    private void makeShift4AuthorizationRequest(final PaymentInformation paymentInformation) {
        mDisposable = ConcessionsCoreManager.getInstance()
                .getDataManager()
                .getShift4PreAuthorization()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Shift4PreauthorizeResponse>() {
                    @Override
                    public void onSuccess(Shift4PreauthorizeResponse response) {
                        mShift4PreauthorizeResponse = response;

                        makeShift4TokenizationRequest(paymentInformation, response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mProgressSpinnerView.stop();
                    }
                });
    }

    /**
     * A client and Retrofit service are built on each call because the endpoint URL comes from the
     * pre-authorization response and is not known in advance.
     */
    private void makeShift4TokenizationRequest(final PaymentInformation paymentInformation, Shift4PreauthorizeResponse response) {
        // With redirects off, a 3xx reply is not followed; Retrofit turns any non-2xx reply into
        // an HttpException that reaches onError below.
        OkHttpClient shift4Client = new OkHttpClient.Builder()
                .followRedirects(false)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        // Retrofit throws IllegalArgumentException while building if this base URL does not end in
        // a slash, which happens before any subscription exists.
        Shift4Service shift4Service = new Retrofit.Builder()
                .baseUrl(mShift4PreauthorizeResponse.getmUrl())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(shift4Client)
                .build()
                .create(Shift4Service.class);

        // The card number is parsed on the calling thread. Non-digit text such as spaces or
        // dashes throws NumberFormatException here, before subscribing, so onError never sees it.
        mShift4Disposable = shift4Service.getShift4Token("api.jsonPostCardEntry",
                mShift4PreauthorizeResponse.getmAccessBlock(),
                Long.parseLong(paymentInformation.getCardNumber()),
                paymentInformation.getExpirationMonth(),
                paymentInformation.getExpirationYear(),
                paymentInformation.getCVV(),
                paymentInformation.getPostalCode())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Shift4TokenResponse>() {
                    // Success here means only that a reply parsed; the card counts as tokenized
                    // only when the unique id is non-empty. Otherwise the reply's response text is
                    // shown, and closing the dialog finishes the activity without setting
                    // RESULT_OK.
                    @Override
                    public void onSuccess(Shift4TokenResponse shift4TokenResponse) {
                        if (!TextUtils.isEmpty(shift4TokenResponse.getmUniqueId())) {
                            createPaymentMethod(paymentInformation, shift4TokenResponse);
                        } else {
                            UIUtils.showErrorDialog(AddSHIFT4CreditCardActivity.this,
                                    getString(R.string.com_belravel_concessions_error_title),
                                    shift4TokenResponse.getmResponseText(),
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    }, getPage());
                        }
                    }

                    // Network failures, non-2xx replies and parse failures land here. They show
                    // fixed error strings rather than any reply text and end the activity when the
                    // dialog closes.
                    @Override
                    public void onError(Throwable e) {
                        UIUtils.showErrorDialog(AddSHIFT4CreditCardActivity.this,
                                getString(R.string.com_belravel_concessions_shift4_error_title),
                                getString(R.string.com_belravel_concessions_shift4_error_message),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, getPage());
                    }
                });
    }

    /**
     * Only the unique id from the token reply goes into the request, so the card number, CVV and
     * postal code are not passed to the data manager.
     */
    private void createPaymentMethod(final PaymentInformation paymentInformation, Shift4TokenResponse shift4TokenResponse) {
        // Created request object
        PaymentMethodRequest request = new PaymentMethodRequest();
        request.setShift4Token(shift4TokenResponse.getmUniqueId());

        mCreatePaymentMethodDisposable = ConcessionsCoreManager.getInstance()
                .getDataManager()
                .createPaymentMethod(PaymentMethods.SHIFT4.name(), request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<GenericResponse>() {
                    @Override
                    public void onSuccess(GenericResponse genericResponse) {
                        // RESULT_OK is set only inside the completion callback given to
                        // handleGenericResponse, so the caller sees success only after that
                        // handling finishes. An unsuccessful response shows its own title and
                        // message and leaves the activity open.
                        if (genericResponse.isSuccessful()) {
                            UIUtils.handleGenericResponse(AddSHIFT4CreditCardActivity.this,
                                    genericResponse,
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            setResult(Activity.RESULT_OK);
                                            finish();
                                        }
                                    });
                        } else {
                            UIUtils.showErrorDialog(AddSHIFT4CreditCardActivity.this,
                                    genericResponse.getTitle(),
                                    genericResponse.getMessage(),
                                    getPage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Finishing here ends the flow without RESULT_OK, the same outcome as the token error dialogs.
     */
    @Override protected void networkErrorDialogDismissed() {
        finish();
    }

    public static Intent buildIntent(Context context) {
        return new Intent(context, AddSHIFT4CreditCardActivity.class);
    }

    @Override public Page getPage() {
        return null;
    }

    private static class Shift4TokenResponse {

        @SerializedName("i4go_response")
        private String mResponse;

        /**
         * Gson leaves a key that is missing from the reply at its field default, so the int fields
         * read 0 and the String fields read null.
         */
        @SerializedName("i4go_responsecode")
        private int mResponseCode;

        @SerializedName("i4go_responsetext")
        private String mResponseText;

        @SerializedName("i4go_cardtype")
        private String mCardType;

        @SerializedName("i4go_uniqueid")
        private String mUniqueId;

        @SerializedName("i4go_expirationmonth")
        private int mExpiryMonth;

        @SerializedName("i4go_expirationyear")
        private int mExpiryYear;

        Shift4TokenResponse() {
        }

        String getmResponse() {
            return mResponse;
        }

        int getmResponseCode() {
            return mResponseCode;
        }

        String getmResponseText() {
            return mResponseText;
        }

        String getmCardType() {
            return mCardType;
        }

        String getmUniqueId() {
            return mUniqueId;
        }

        int getmExpiryMonth() {
            return mExpiryMonth;
        }

        int getmExpiryYear() {
            return mExpiryYear;
        }
    }

    private interface Shift4Service {

        @FormUrlEncoded
        @POST("/")
        Single<Shift4TokenResponse> getShift4Token(@Field("fuseaction") String fuseAction,
                                                         @Field("i4go_accessblock") String accessBlock,
                                                         @Field("i4go_cardnumber") Long cardNumber,
                                                         @Field("i4go_expirationmonth") int expirationMonth,
                                                         @Field("i4go_expirationyear") int expirationYear,
                                                         @Field("i4go_cvv2code") String cvv,
                                                         @Field("i4go_postalcode") String postalCode);
    }
}
