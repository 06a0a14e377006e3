/*
 * Collects a card number and expiry through the payment form and registers the card as a Braintree
 * payment method. The form opens from onCreate, and its result starts a main-thread chain: fetch a
 * tokenization key, build a BraintreeFragment with it, tokenize the card, then send the nonce to
 * the server in createPaymentMethod. The fragment reports back through two listener fields that
 * are added when it is built and removed in onDestroy. Each failure after the form returns a card
 * shows an error dialog whose action sets RESULT_CANCELED and finishes; only a successful server
 * response sets RESULT_OK.
 */
package com.belravel.concessions.ui.creditcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.Card;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.belravel.concessions.ConcessionsSDK;
import com.belravel.concessions.R;
import com.belravel.concessions.analytics.Page;
import com.belravel.concessions.core.ConcessionsCoreManager;
import com.belravel.concessions.core.data.model.PaymentMethods;
import com.belravel.concessions.core.data.model.request.PaymentMethodRequest;
import com.belravel.concessions.core.data.model.response.GenericResponse;
import com.belravel.concessions.core.data.model.response.TokenizationKeyResponse;
import com.belravel.concessions.ui.base.BaseActivity;
import com.belravel.concessions.ui.view.ProgressSpinnerView;
import com.belravel.concessions.util.UIUtils;
import com.belravel.paymentform.PaymentFormSDK;
import com.belravel.paymentform.data.model.PaymentInformation;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that displays an "Add Card" screen for adding a Braintree credit card.
 */
public class AddBraintreeCreditCardActivity extends BaseActivity {

    /**
     * Request code matched in onActivityResult to recognise the form's result.
     */
    private static final int RC = 9796;
    /**
     * Tokenization key request made by tokenize.
     */
    private Disposable mDisposable;
    /**
     * Server request that stores the nonce as a payment method.
     */
    private Disposable mCreatePaymentMethodDisposable;
    private ProgressSpinnerView mProgressSpinnerView;
    /**
     * Created only once the tokenization key arrives and null before that, hence the null check in
     * onDestroy.
     */
    private BraintreeFragment mBraintreeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.concessions_activity_add_braintree_credit_card);

        mProgressSpinnerView = findViewById(R.id.concessions_progress_bar);

        // Set up payment form colors
        PaymentFormSDK.setActionBarColor(ConcessionsSDK.getInstance().getActionBarColor());
        // Colors are set on the form before it is started, so it opens with the SDK's action bar
        // colors.
        PaymentFormSDK.setActionBarTextColor(ConcessionsSDK.getInstance().getActionBarTextColor());

        List<PaymentFormSDK.PaymentInformationField> paymentInformationFields = new ArrayList<>();
        // Only the expiration field is passed; unlike the Bambora flow, no name, CVV or postal
        // code is requested.
        paymentInformationFields.add(PaymentFormSDK.PaymentInformationField.Expiration);

        // The form opens immediately. Everything after this starts from its result in
        // onActivityResult. A recreated activity gets the result of the form already open.
        if (savedInstanceState == null) {
            startActivityForResult(PaymentFormSDK.getIntent(this, paymentInformationFields), RC);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The spinner runs whenever the screen is in front, covering every network step, and stops
        // in onPause.
        mProgressSpinnerView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();

        mProgressSpinnerView.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mBraintreeFragment != null) {
            // The same listener instances added in tokenize must be passed here to remove them,
            // which is why they are held in fields.
            mBraintreeFragment.removeListener(mPaymentMethodNonceCreatedListener);
            mBraintreeFragment.removeListener(mBraintreeErrorListener);
        }

        // Disposing stops pending callbacks from reaching a destroyed activity.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }

        if (mCreatePaymentMethodDisposable != null && !mCreatePaymentMethodDisposable.isDisposed()) {
            mCreatePaymentMethodDisposable.dispose();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC) {
            // A null Intent ends the activity without setResult, and a result without the payment
            // extra does nothing.
            if (data != null) {
                PaymentInformation paymentInformation = (PaymentInformation) data.getSerializableExtra(PaymentFormSDK.KEY_PAYMENT_INFORMATION);
                if (paymentInformation != null) {
                    // Starts the chain of key fetch, fragment creation and tokenization.
                    tokenize(paymentInformation);

                }
            } else {
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public Page getPage() {
        return null;
    }

    /**
     * Starts the Braintree flow by making a REST request to get the Braintree tokenization key.
     */
    private void tokenize(final PaymentInformation paymentInformation) {
        // The key is fetched on an IO thread and handled on the main thread, where the fragment is
        // created and dialogs are shown.
        mDisposable = ConcessionsCoreManager.getInstance().getDataManager()
                .getBraintreeTokenizationKey()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<TokenizationKeyResponse>() {

                    @Override
                    public void onSuccess(TokenizationKeyResponse tokenizationKeyResponse) {
                        try {
                            // Braintree throws InvalidArgumentException for a key it cannot
                            // accept, handled by the catch below.
                            mBraintreeFragment = BraintreeFragment.newInstance(AddBraintreeCreditCardActivity.this, tokenizationKeyResponse.getTokenizationKey());
                            // Both listeners are added before tokenizing, so neither outcome is
                            // missed.
                            mBraintreeFragment.addListener(mPaymentMethodNonceCreatedListener);
                            mBraintreeFragment.addListener(mBraintreeErrorListener);

                            // Month and year are passed as plain numbers without padding: 7 and
                            // 2027 become "7" and "2027".
                            CardBuilder cardBuilder = new CardBuilder()
                                    .cardNumber(paymentInformation.getCardNumber())
                                    .expirationMonth(String.valueOf(paymentInformation.getExpirationMonth()))
                                    .expirationYear(String.valueOf(paymentInformation.getExpirationYear()));

                            // Asynchronous: the outcome arrives in
                            // mPaymentMethodNonceCreatedListener or mBraintreeErrorListener, not
                            // here.
                            Card.tokenize(mBraintreeFragment, cardBuilder);
                        } catch (InvalidArgumentException e) {
                            UIUtils.showErrorDialog(AddBraintreeCreditCardActivity.this, "Error",
                                    e.getMessage(), new Runnable() {

                                        @Override
                                        public void run() {
                                            setResult(RESULT_CANCELED);
                                            finish();
                                        }
                                    },
                                    getPage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Key request failure: the exception message is shown and the activity
                        // cancels.
                        UIUtils.showErrorDialog(AddBraintreeCreditCardActivity.this, "Error",
                                e.getMessage(), new Runnable() {

                                    @Override
                                    public void run() {
                                        setResult(RESULT_CANCELED);
                                        finish();
                                    }
                                },
                                getPage());
                    }
                });
    }

    /**
     * Hands the nonce from a successful tokenization on to the server request.
     */
    private PaymentMethodNonceCreatedListener mPaymentMethodNonceCreatedListener = new PaymentMethodNonceCreatedListener() {

        @Override
        public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
            createPaymentMethod(paymentMethodNonce.getNonce());
        }
    };

    /**
     * Braintree failures during tokenization take the same dialog-then-cancel path as the request
     * errors.
     */
    private BraintreeErrorListener mBraintreeErrorListener = new BraintreeErrorListener() {

        @Override
        public void onError(Exception e) {
            UIUtils.showErrorDialog(AddBraintreeCreditCardActivity.this, "Error",
                    e.getMessage(), new Runnable() {

                        @Override
                        public void run() {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    },
                    getPage());
        }
    };

    /**
     * Makes a REST request to create a new payment method
     */
    private void createPaymentMethod(String nonce) {
        // Only the nonce is set on the request.
        PaymentMethodRequest paymentMethodRequest = new PaymentMethodRequest();
        paymentMethodRequest.setBraintreePaymentMethodNonce(nonce);

        // Posted under the BRAINTREE payment method name, on an IO thread with results on the main
        // thread.
        mCreatePaymentMethodDisposable = ConcessionsCoreManager.getInstance().getDataManager()
                .createPaymentMethod(PaymentMethods.BRAINTREE.name(), paymentMethodRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<GenericResponse>() {

                    @Override
                    public void onSuccess(GenericResponse response) {
                        // A delivered response can still report failure, so isSuccessful decides
                        // between the two outcomes.
                        if (response.isSuccessful()) {
                            // The response is passed to handleGenericResponse, and its runnable
                            // sets RESULT_OK and finishes; this is the only place this activity
                            // reports success.
                            UIUtils.handleGenericResponse(AddBraintreeCreditCardActivity.this, response, new Runnable() {

                                @Override
                                public void run() {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                        } else {
                            // The server's own title and message are shown before cancelling.
                            UIUtils.showErrorDialog(AddBraintreeCreditCardActivity.this, response.getTitle(),
                                    response.getMessage(), new Runnable() {

                                        @Override
                                        public void run() {
                                            setResult(RESULT_CANCELED);
                                            finish();
                                        }
                                    },
                                    getPage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport failure: a generic "Error" title with the exception message.
                        UIUtils.showErrorDialog(AddBraintreeCreditCardActivity.this, "Error",
                                e.getMessage(), new Runnable() {

                                    @Override
                                    public void run() {
                                        setResult(RESULT_CANCELED);
                                        finish();
                                    }
                                },
                                getPage());
                    }
                });
    }

    /**
     * Builds a new Intent object for {@code AddBraintreeCreditCardActivity}.
     *
     * @param context Context object
     * @return A new Intent object for {@link AddBraintreeCreditCardActivity}
     */
    public static Intent buildIntent(Context context) {
        return new Intent(context, AddBraintreeCreditCardActivity.class);
    }
}
