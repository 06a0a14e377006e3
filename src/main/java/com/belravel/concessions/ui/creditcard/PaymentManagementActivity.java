/*
 * Lists the user's stored payment methods for the venue's payment processor and lets them add,
 * remove, update or rename them, with a cart view and a checkout button on the same screen. Each
 * onResume asks the CartView for the cart. Its success callback picks the processor from the
 * venue's first payment type and then loads the list through getPaymentMethods. Each change goes
 * through the core data manager on an io thread and reports back on the main thread, and most
 * success paths reload the cart, which reloads the list in turn. Adding a card launches either a
 * processor-specific activity or the payment form SDK under request code RC, and onActivityResult
 * turns the returned data into a create request. The processor, the last list response and one
 * disposable per kind of request are shared by these steps, and the disposables are released in
 * onDestroy.
 */
package com.belravel.concessions.ui.creditcard;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belravel.concessions.R;
import com.belravel.concessions.analytics.Actions;
import com.belravel.concessions.analytics.AnalyticsManager;
import com.belravel.concessions.analytics.Page;
import com.belravel.concessions.analytics.Pages;
import com.belravel.concessions.core.ConcessionsCoreManager;
import com.belravel.concessions.core.data.model.PaymentMethod;
import com.belravel.concessions.core.data.model.PaymentMethods;
import com.belravel.concessions.core.data.model.request.PaymentMethodRequest;
import com.belravel.concessions.core.data.model.response.AuthorizeNETClientInfoResponse;
import com.belravel.concessions.core.data.model.response.CartResponse;
import com.belravel.concessions.core.data.model.response.GenericResponse;
import com.belravel.concessions.core.data.model.response.PaymentMethodsResponse;
import com.belravel.concessions.core.payment.PaymentProcessor;
import com.belravel.concessions.payment.PaymentManager;
import com.belravel.concessions.ui.base.BaseActivity;
import com.belravel.concessions.ui.checkout.CheckoutActivity;
import com.belravel.concessions.ui.common.OnItemClickListener;
import com.belravel.concessions.ui.view.CartView;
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

import net.authorize.acceptsdk.AcceptSDKApiClient;
import net.authorize.acceptsdk.datamodel.merchant.ClientKeyBasedMerchantAuthentication;
import net.authorize.acceptsdk.datamodel.transaction.CardData;
import net.authorize.acceptsdk.datamodel.transaction.TransactionObject;
import net.authorize.acceptsdk.datamodel.transaction.TransactionType;
import net.authorize.acceptsdk.datamodel.transaction.callbacks.EncryptTransactionCallback;
import net.authorize.acceptsdk.datamodel.transaction.response.EncryptTransactionResponse;
import net.authorize.acceptsdk.datamodel.transaction.response.ErrorTransactionResponse;

/**
 * Implements the cart view's checkout listener so that the cart's checkout button reaches
 * onCheckoutClick.
 */
public class PaymentManagementActivity extends BaseActivity implements CartView.OnCheckoutClickListener {
    /**
     * The spinner and the recycler view take turns: while a request runs, the list is GONE and the
     * spinner runs, and showList or a finished load reverses this.
     */
    private ProgressSpinnerView mProgressSpinnerView;
    private CartView mCartView;
    private RecyclerView mRecyclerView;
    private PaymentMethodsAdapter mPaymentMethodsAdapter;

    /**
     * Each disposable field holds only the latest subscription of its kind, so a second request of
     * the same kind replaces the reference, and onDestroy disposes only the most recent one.
     */
    private Disposable mDisposable;
    private Disposable mCreatePaymentMethodDisposable;
    private Disposable mRemovePaymentMethodDisposable;
    private Disposable mUpdatePaymentMethodDisposable;
    private Disposable mRenamePaymentMethodDisposable;
    private Disposable mAuthorizeNETClientInfoDisposable;

    /**
     * Keys of the extras that add-card activities return. FreedomPay sends a transaction id, and
     * Bambora sends a profile id, token, cardholder name and code, all read in onActivityResult.
     */
    public static final String EXTRA_TRANSACTION_ID = "extra_transaction_id";
    public static final String EXTRA_BAMBORA_PROFILE_ID = "extra_bambora_profile_id";
    public static final String EXTRA_BAMBORA_TOKEN = "extra_bambora_token";
    public static final String EXTRA_BAMBORA_NAME = "extra_bambora_name";
    public static final String EXTRA_BAMBORA_CODE = "extra_bambora_code";

    /**
     * Result codes that add-card activities set. onActivityResult compares only against
     * RESULT_SUCCESS and RESULT_FAIL, so RESULT_CANCEL leads to no action there.
     */
    public static final int RESULT_SUCCESS = 101;
    public static final int RESULT_CANCEL = 102;
    public static final int RESULT_FAIL = 103;
    /**
     * One request code is shared by every add-card launch, so onActivityResult cannot tell
     * launches apart by code and branches on the current processor instead.
     */
    private static final int RC = 6603;

    /**
     * Null until a cart load returns a venue with at least one payment type. Every request passes
     * its payment method name, or an empty string while it is null.
     */
    private PaymentProcessor mPaymentProcessor;

    /**
     * Last list response, kept only so that getPage can report it. It is null until the first list
     * load succeeds.
     */
    private PaymentMethodsResponse mAnalyticsPaymentMethodsResponse;

    /**
     * Carries no extras, because the screen loads the cart, the processor and the list itself on
     * each resume.
     */
    public static Intent buildIntent(Context context) {
        return new Intent(context, PaymentManagementActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.concessions_activity_payment_management);

        setTitle(getString(R.string.com_belravel_concessions_payment_methods));

        mProgressSpinnerView = findViewById(R.id.concessions_progress_bar);
        mCartView = findViewById(R.id.cart_view);
        mCartView.setOnCheckoutClickListener(this);
        // The cart load is the first step of every refresh: cart, then processor, then
        // payment-method list.
        mCartView.setOnFinishedLoadingListener(new CartView.OnFinishedLoadingListener() {
            @Override
            public void onSuccess(CartResponse cartResponse) {
                // Only the first payment type is used. If the venue or its types are missing or
                // empty, mPaymentProcessor keeps its previous value (null on the first load), and
                // the list is still requested with that processor's name or an empty string.
                if (cartResponse.getVenue() != null && cartResponse.getVenue().getPaymentTypes() != null && !cartResponse.getVenue().getPaymentTypes().isEmpty()) {
                    mPaymentProcessor = PaymentManager.Factory.getPaymentProcessor(cartResponse.getVenue().getPaymentTypes().get(0));
                }
                getPaymentMethods();
            }

            @Override
            public void onError(Throwable error) {
                // A failed cart load never reaches getPaymentMethods, so the spinner is stopped
                // here and the current list shown again before the error.
                showList();
                showConnectionError(error);
            }
        });

        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(PaymentManagementActivity.this));
        mPaymentMethodsAdapter = new PaymentMethodsAdapter();
        // Removal asks for confirmation first; nothing is sent unless OK is pressed, and Cancel
        // only closes the dialog.
        mPaymentMethodsAdapter.setOnItemRemovedListener(new OnItemClickListener<PaymentMethod>() {
            @Override
            public void onItemClick(final PaymentMethod item) {
                new AlertDialog.Builder(PaymentManagementActivity.this)
                        .setTitle(getString(R.string.com_belravel_concessions_checkout_confirm))
                        .setMessage(getString(R.string.com_belravel_concessions_checkout_confirm_message))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Hides the list for the duration of the delete, so the removed
                                // row cannot be tapped again while the request runs.
                                mRecyclerView.setVisibility(View.GONE);
                                mProgressSpinnerView.start();

                                // The delete is addressed by the item's identifier under the
                                // current processor's method name.
                                mRemovePaymentMethodDisposable = ConcessionsCoreManager.getInstance()
                                        .getDataManager()
                                        .deletePaymentMethod(mPaymentProcessor != null ? mPaymentProcessor.getPaymentMethod().name() : "", item.getIdentifier())
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribeWith(new DisposableSingleObserver<GenericResponse>() {

                                            @Override
                                            public void onSuccess(GenericResponse genericResponse) {
                                                // The runnable handed to UIUtils reloads the cart,
                                                // and the cart's success callback then reloads the
                                                // payment methods, which shows the list again and
                                                // stops the spinner.
                                                UIUtils.handleGenericResponse(PaymentManagementActivity.this, genericResponse, new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mCartView.getCart(false);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onError(Throwable throwable) {
                                                // A network failure restores the list as it was,
                                                // because the delete may not have happened.
                                                showList();
                                                showConnectionError(throwable);
                                            }
                                        });
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
        // Update sends the whole item as the request body, with no confirmation step and without
        // hiding the list or starting the spinner.
        mPaymentMethodsAdapter.setOnItemUpdatedListener(new OnItemClickListener<PaymentMethod>() {
            @Override
            public void onItemClick(PaymentMethod item) {
                mUpdatePaymentMethodDisposable = ConcessionsCoreManager.getInstance()
                        .getDataManager()
                        .updatePaymentMethod(mPaymentProcessor != null ? mPaymentProcessor.getPaymentMethod().name() : "", item.getIdentifier(), item)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableSingleObserver<GenericResponse>() {

                            @Override
                            public void onSuccess(GenericResponse genericResponse) {
                                UIUtils.handleGenericResponse(PaymentManagementActivity.this, genericResponse, new Runnable() {
                                    @Override
                                    public void run() {
                                        mCartView.getCart(false);
                                    }
                                });
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                showList();
                                showConnectionError(throwable);
                            }
                        });
            }
        });
        // Rename makes the same updatePaymentMethod call as update but keeps its own disposable
        // field. The two differ only in which adapter callback fires them.
        mPaymentMethodsAdapter.setOnItemRenamedListener(new OnItemClickListener<PaymentMethod>() {
            @Override
            public void onItemClick(PaymentMethod item) {
                mRenamePaymentMethodDisposable = ConcessionsCoreManager.getInstance()
                        .getDataManager()
                        .updatePaymentMethod(mPaymentProcessor != null ? mPaymentProcessor.getPaymentMethod().name() : "", item.getIdentifier(), item)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableSingleObserver<GenericResponse>() {

                            @Override
                            public void onSuccess(GenericResponse genericResponse) {
                                UIUtils.handleGenericResponse(PaymentManagementActivity.this, genericResponse, new Runnable() {
                                    @Override
                                    public void run() {
                                        mCartView.getCart(false);
                                    }
                                });
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                showList();
                                showConnectionError(throwable);
                            }
                        });
            }
        });
        // Nothing happens until the processor is known. The analytics action is recorded first,
        // then the processor's method name picks the add-card screen, and a name that matches no
        // branch launches nothing.
        mPaymentMethodsAdapter.setOnAddCreditCardClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mPaymentProcessor != null) {
                    String paymentMethod = mPaymentProcessor.getPaymentMethod().name();
                    AnalyticsManager.performAction(new Actions.AddPaymentMethodAction(paymentMethod), getPage());
                    // Authorize.Net is the one processor whose add flow opens the payment form SDK
                    // through onAddCreditCardClick. Every other branch starts its own activity
                    // with RC.
                    if (PaymentMethods.AUTHORIZEDOTNET.name().equals(paymentMethod)) {
                        onAddCreditCardClick(PaymentManagementActivity.this);
                    } else if (PaymentMethods.BRAINTREE.name().equals(paymentMethod)) {
                        startActivityForResult(AddBraintreeCreditCardActivity.buildIntent(PaymentManagementActivity.this), RC);
                    } else if (PaymentMethods.FREEDOMPAY.name().equals(paymentMethod)) {
                        startActivityForResult(AddCreditCardActivity.buildIntent(PaymentManagementActivity.this), RC);
                    } else if (PaymentMethods.BAMBORA.name().equals(paymentMethod)) {
                        startActivityForResult(AddBamboraCreditCardActivity.buildIntent(PaymentManagementActivity.this), RC);
                    } else if (PaymentMethods.APPETIZE.name().equals(paymentMethod)) {
                        startActivityForResult(AddAppetizeCreditCardActivity.buildIntent(PaymentManagementActivity.this), RC);
                    } else if (PaymentMethods.SHIFT4.name().equals(paymentMethod)) {
                        startActivityForResult(AddSHIFT4CreditCardActivity.buildIntent(PaymentManagementActivity.this), RC);
                    } else if (PaymentMethods.BYPASS.name().equals(paymentMethod)) {
                        startActivityForResult(AddBypassCreditCardActivity.buildIntent(PaymentManagementActivity.this), RC);
                    }
                }
            }
        });
        // For Bypass stored-value cards, the chosen entry type's system identifier is passed to
        // the add activity, which also reports back under RC.
        mPaymentMethodsAdapter.setBypassStoredValueAddListener(new OnItemClickListener<PaymentMethodsResponse.ExtraData.Bypass.StoredValueManualEntryType>() {
            @Override
            public void onItemClick(PaymentMethodsResponse.ExtraData.Bypass.StoredValueManualEntryType item) {
                startActivityForResult(AddBypassStoredValueCardActitity.buildIntent(PaymentManagementActivity.this, item.getSystemIdentifier()), RC);
            }
        });
        mRecyclerView.setAdapter(mPaymentMethodsAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading the cart on each resume also refreshes the list after any add-card activity
        // returns, including processors whose results onActivityResult does not act on.
        mCartView.getCart(false);
        // The spinner started here is stopped either by a finished list load or by showList on an
        // error.
        mProgressSpinnerView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the page view with the time since onResume. getPage is built at this moment, so
        // it reflects the latest list and processor.
        AnalyticsManager.viewPage(getPage(), getTimeIntervalFromOnResume());
    }

    @Override
    protected void onDestroy() {
        // Disposing each outstanding subscription keeps late callbacks from touching views and
        // dialogs of a destroyed activity.
        super.onDestroy();

        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }

        if (mCreatePaymentMethodDisposable != null && !mCreatePaymentMethodDisposable.isDisposed()) {
            mCreatePaymentMethodDisposable.dispose();
        }

        if (mRemovePaymentMethodDisposable != null && !mRemovePaymentMethodDisposable.isDisposed()) {
            mRemovePaymentMethodDisposable.dispose();
        }

        if(mUpdatePaymentMethodDisposable != null && !mUpdatePaymentMethodDisposable.isDisposed()) {
            mUpdatePaymentMethodDisposable.dispose();
        }

        if(mRenamePaymentMethodDisposable != null && !mRenamePaymentMethodDisposable.isDisposed()) {
            mRenamePaymentMethodDisposable.dispose();
        }

        if(mAuthorizeNETClientInfoDisposable != null && !mAuthorizeNETClientInfoDisposable.isDisposed()) {
            mAuthorizeNETClientInfoDisposable.dispose();
        }
    }

    @Override
    public Page getPage() {
        // Builds a new page object on each call from the last list response and the processor's
        // method name, or an empty string if the processor is unknown.
        return new Pages.ManagePaymentMethodsPage(mAnalyticsPaymentMethodsResponse, mPaymentProcessor != null ? mPaymentProcessor.getPaymentMethod().name() : "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every add-card launch uses RC, so the processor, not the request code, decides how the
        // result is read. Results arriving before a processor is known are dropped.
        if (requestCode == RC) {
            if(mPaymentProcessor != null) {
                String paymentMethod = mPaymentProcessor.getPaymentMethod().name();
                // The Authorize.Net branch ignores resultCode and proceeds only when the returned
                // intent carries a PaymentInformation extra.
                if(PaymentMethods.AUTHORIZEDOTNET.name().equals(paymentMethod)) {
                    if (data != null) {
                        PaymentInformation paymentInformation = (PaymentInformation) data.getSerializableExtra(PaymentFormSDK.KEY_PAYMENT_INFORMATION);
                        if (paymentInformation != null) {
                            createPaymentMethod(paymentInformation);
                        }
                    }
                } else if(PaymentMethods.FREEDOMPAY.name().equals(paymentMethod)) {
                    // FreedomPay needs RESULT_SUCCESS and then sends only the transaction id from
                    // the returned intent.
                    if (resultCode == RESULT_SUCCESS) {
                        createPaymentMethod(data.getStringExtra(EXTRA_TRANSACTION_ID));
                    }
                } else if(PaymentMethods.BAMBORA.name().equals(paymentMethod)) {
                    // Bambora sends all four extras on RESULT_SUCCESS and shows an error dialog on
                    // RESULT_FAIL. Any other code, such as RESULT_CANCEL, does nothing.
                    if(resultCode == RESULT_SUCCESS) {
                        createBamboraPaymentMethod(data.getStringExtra(EXTRA_BAMBORA_PROFILE_ID), data.getStringExtra(EXTRA_BAMBORA_TOKEN), data.getStringExtra(EXTRA_BAMBORA_NAME), data.getStringExtra(EXTRA_BAMBORA_CODE));
                    } else if(resultCode == RESULT_FAIL) {
                        UIUtils.showErrorDialog(PaymentManagementActivity.this, "Error", "Could not add payment method. Please try another card.", getPage());
                    }
                }
            }
        } else {
            // Results for other request codes go to the base activity unchanged.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both the profile menu item and the up/home button simply close this screen, returning to
        // whatever started it.
        if (item.getItemId() == R.id.profile) {
            finish();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckoutClick() {
        // Records the checkout action against the current page before opening checkout. Both
        // getPage calls build from the same state.
        AnalyticsManager.performAction(new Actions.CheckoutAction(getPage()), getPage());
        startActivity(CheckoutActivity.buildIntent(this));
    }

    /**
     * Ends a request: the spinner stops and the list shows again.
     */
    private void showList() {
        mProgressSpinnerView.stop();
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    private void getPaymentMethods() {
        // The list stays hidden until the load ends; on error the previous list shows again.
        mRecyclerView.setVisibility(View.GONE);
        mProgressSpinnerView.start();

        // Only one list load is tracked at a time; a new call replaces the reference in
        // mDisposable.
        mDisposable = ConcessionsCoreManager.getInstance()
                .getDataManager()
                .getPaymentMethodTokens(mPaymentProcessor != null ? mPaymentProcessor.getPaymentMethod().name() : "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<PaymentMethodsResponse>() {

                    @Override
                    public void onSuccess(PaymentMethodsResponse paymentMethodsResponse) {
                        // Stored before anything else so that analytics see this response even
                        // though the rest of the handler only updates the view.
                        mAnalyticsPaymentMethodsResponse = paymentMethodsResponse;
                        if(mPaymentProcessor != null) {
                            // FreedomPay, Bambora and Shift4 lists are editable, while
                            // Authorize.Net, Appetize, Braintree and Bypass are not. With no
                            // processor, the adapter keeps whatever editable flag it had.
                            if(PaymentMethods.FREEDOMPAY == mPaymentProcessor.getPaymentMethod() || PaymentMethods.BAMBORA == mPaymentProcessor.getPaymentMethod() || PaymentMethods.SHIFT4 == mPaymentProcessor.getPaymentMethod()) {
                                mPaymentMethodsAdapter.setEditable(true);
                            } else if(PaymentMethods.AUTHORIZEDOTNET == mPaymentProcessor.getPaymentMethod() || PaymentMethods.APPETIZE == mPaymentProcessor.getPaymentMethod() || PaymentMethods.BRAINTREE == mPaymentProcessor.getPaymentMethod() || PaymentMethods.BYPASS == mPaymentProcessor.getPaymentMethod()) {
                                mPaymentMethodsAdapter.setEditable(false);
                            }
                        }
                        // The response goes to the adapter with null as the second argument. Only
                        // the response is supplied from here.
                        mPaymentMethodsAdapter.setData(paymentMethodsResponse, null);
                        // Same effect as showList, done inline after the adapter has its new data,
                        // so the list reappears already filled.
                        mProgressSpinnerView.stop();
                        mRecyclerView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        showList();
                        showConnectionError(throwable);
                    }
                });
    }

    /**
     * Authorize.Net add path: fetch the client info from the server, encrypt the card with the
     * Accept SDK, and send only the resulting token to the server. A failure at any of the three
     * steps restores the list.
     */
    private void createPaymentMethod(final PaymentInformation paymentInformation) {
        mRecyclerView.setVisibility(View.GONE);
        mProgressSpinnerView.start();


        mAuthorizeNETClientInfoDisposable = ConcessionsCoreManager.getInstance().getDataManager()
                .getAuthorizeNETClientInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<AuthorizeNETClientInfoResponse>() {
                    @Override
                    public void onSuccess(AuthorizeNETClientInfoResponse authorizeNETClientInfoResponse) {
                        // Pads single-digit months to two digits: month 7 becomes "07", while 12
                        // stays "12".
                        final String expirationMonth = paymentInformation.getExpirationMonth() < 10 ? "0" + paymentInformation.getExpirationMonth() : String.valueOf(paymentInformation.getExpirationMonth());

                        // The server's environment string must match an Accept SDK Environment
                        // constant name exactly, since valueOf throws IllegalArgumentException
                        // otherwise.
                        AcceptSDKApiClient.Environment environment = AcceptSDKApiClient.Environment.valueOf(authorizeNETClientInfoResponse.getEnvironment());

                        // The SDK client is built fresh for each add, with a 5000 ms connection
                        // timeout.
                        AcceptSDKApiClient acceptSDKApiClient = new AcceptSDKApiClient.Builder(PaymentManagementActivity.this,
                                environment).connectionTimeout(5000).build();

                        // The encryption request combines the card number, the padded month and
                        // the year as a decimal string with the login ID and public client key
                        // that the server returned.
                        TransactionObject transactionObject = TransactionObject
                                .createTransactionObject(TransactionType.SDK_TRANSACTION_ENCRYPTION)
                                .cardData(new CardData.Builder(paymentInformation.getCardNumber(), expirationMonth,
                                        Integer.toString(paymentInformation.getExpirationYear())).build())
                                .merchantAuthentication(
                                        ClientKeyBasedMerchantAuthentication.createMerchantAuthentication(
                                                authorizeNETClientInfoResponse.getAPILoginID(),
                                                authorizeNETClientInfoResponse.getPublicClientKey())
                                ).build();


                        // The token request is asynchronous and reports through exactly one of the
                        // two callbacks below. Its result is not tied to any disposable field.
                        acceptSDKApiClient.getTokenWithRequest(transactionObject, new EncryptTransactionCallback() {
                            /**
                             * This method is called when authentication fails, transaction can not be processed further
                             * and Error details are provided.
                             *
                             * @param error Error details for developers.
                             */
                            @Override
                            public void onErrorReceived(ErrorTransactionResponse error) {
                                // Only the first error message's text is shown to the user.
                                UIUtils.showErrorDialog(PaymentManagementActivity.this,
                                        getString(R.string.com_belravel_concessions_error_title),
                                        error.getFirstErrorMessage().getMessageText(),
                                        getPage());
                                showList();
                            }

                            /**
                             * This method is called when Transaction was successful.
                             *
                             * @param response Response will return Encrypted card details object.
                             */
                            @Override
                            public void onEncryptionFinished(EncryptTransactionResponse response) {
                                // The request carries only the encrypted data value from the SDK,
                                // not the raw card details.
                                PaymentMethodRequest paymentMethodRequest = new PaymentMethodRequest();
                                paymentMethodRequest.setAuthorizeNETToken(response.getDataValue());
                                mCreatePaymentMethodDisposable = ConcessionsCoreManager.getInstance()
                                        .getDataManager()
                                        .createPaymentMethod(mPaymentProcessor != null ?
                                                mPaymentProcessor.getPaymentMethod().name() : "", paymentMethodRequest)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribeWith(new DisposableSingleObserver<GenericResponse>() {
                                            @Override
                                            public void onSuccess(GenericResponse genericResponse) {
                                                // Here the success flag is checked before UIUtils is
                                                // called. A failed response shows its own title and
                                                // message and restores the list.
                                                if (genericResponse.isSuccessful()) {
                                                    UIUtils.handleGenericResponse(PaymentManagementActivity.this, genericResponse, new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // On success this path reloads the list directly
                                                            // rather than through the cart, restarting the
                                                            // spinner first.
                                                            mProgressSpinnerView.start();
                                                            getPaymentMethods();
                                                        }
                                                    });
                                                } else {
                                                    UIUtils.showErrorDialog(PaymentManagementActivity.this, genericResponse.getTitle(),genericResponse.getMessage(), getPage());
                                                    showList();
                                                }
                                            }

                                            @Override
                                            public void onError(Throwable throwable) {
                                                showList();
                                                showConnectionError(throwable);
                                            }
                                        });
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        showList();
                        showConnectionError(e);
                    }
                });
    }

    /**
     * FreedomPay add path: the card was captured by the add activity, which returns only a
     * transaction id. This method starts no spinner of its own.
     */
    private void createPaymentMethod(String transactionId) {
        PaymentMethodRequest paymentMethodRequest = new PaymentMethodRequest();
        paymentMethodRequest.setTransactionId(transactionId);
        mCreatePaymentMethodDisposable = ConcessionsCoreManager.getInstance()
                .getDataManager()
                .createPaymentMethod(mPaymentProcessor != null ?
                        mPaymentProcessor.getPaymentMethod().name() : "", paymentMethodRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<GenericResponse>() {
                    @Override
                    public void onSuccess(GenericResponse genericResponse) {
                        // A failed response shows its title and message and then restores the
                        // list; success reloads the cart and then the list.
                        if (genericResponse.isSuccessful()) {
                            UIUtils.handleGenericResponse(PaymentManagementActivity.this, genericResponse, new Runnable() {
                                @Override
                                public void run() {
                                    mCartView.getCart(false);
                                }
                            });
                        } else {
                            UIUtils.showErrorDialog(PaymentManagementActivity.this, genericResponse.getTitle(),genericResponse.getMessage(), getPage());
                            showList();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        showList();
                        showConnectionError(throwable);
                    }
                });
    }

    /**
     * Bambora add path: all four values come from the add activity's extras. postalCode is filled
     * from EXTRA_BAMBORA_CODE.
     */
    private void createBamboraPaymentMethod(String profileId, String token, String name, String postalCode) {
        PaymentMethodRequest paymentMethodRequest = new PaymentMethodRequest();
        paymentMethodRequest.setBamboraProfileID(profileId);
        paymentMethodRequest.setBamboraToken(token);
        paymentMethodRequest.setBamboraCardholderName(name);
        paymentMethodRequest.setBamboraPostalCode(postalCode);
        mCreatePaymentMethodDisposable = ConcessionsCoreManager.getInstance()
                .getDataManager()
                .createPaymentMethod(mPaymentProcessor != null ?
                        mPaymentProcessor.getPaymentMethod().name() : "", paymentMethodRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<GenericResponse>() {
                    @Override
                    public void onSuccess(GenericResponse genericResponse) {
                        // Same outcome handling as the FreedomPay path: success reloads the cart,
                        // and failure shows the server's title and message.
                        if (genericResponse.isSuccessful()) {
                            UIUtils.handleGenericResponse(PaymentManagementActivity.this, genericResponse, new Runnable() {
                                @Override
                                public void run() {
                                    mCartView.getCart(false);
                                }
                            });
                        } else {
                            UIUtils.showErrorDialog(PaymentManagementActivity.this, genericResponse.getTitle(),genericResponse.getMessage(), getPage());
                            showList();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        showList();
                        showConnectionError(throwable);
                    }
                });
    }

    /**
     * Builds the payment form intent with the expiration field listed as visible. The form returns
     * its PaymentInformation under RC, which onActivityResult passes to createPaymentMethod.
     */
    private void onAddCreditCardClick(Context context) {
        List<PaymentFormSDK.PaymentInformationField> visibleFields = new ArrayList<>();
        visibleFields.add(PaymentFormSDK.PaymentInformationField.Expiration);

        Intent intent = PaymentFormSDK.getIntent(context, visibleFields);

        startActivityForResult(intent, RC);
    }
}
