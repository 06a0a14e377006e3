/*
 * Adds a stored-value card number typed by the user as a BYPASS payment method, tagged with a
 * system identifier taken from the launching intent. The Done button is enabled only while the
 * field holds text; pressing it hides the keyboard and sends the create request with the spinner
 * running. A successful reply goes through handleGenericResponse, whose action sets RESULT_OK and
 * finishes, and Cancel finishes with RESULT_CANCELED. The one pending request is disposed in
 * onDestroy.
 */
package com.belravel.concessions.ui.creditcard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.belravel.concessions.R;
import com.belravel.concessions.analytics.Page;
import com.belravel.concessions.core.ConcessionsCoreManager;
import com.belravel.concessions.core.data.model.PaymentMethods;
import com.belravel.concessions.core.data.model.request.PaymentMethodRequest;
import com.belravel.concessions.core.data.model.response.GenericResponse;
import com.belravel.concessions.ui.base.BaseActivity;
import com.belravel.concessions.ui.view.ProgressSpinnerView;
import com.belravel.concessions.util.UIUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

public class AddBypassStoredValueCardActitity extends BaseActivity {

    /**
     * Written by buildIntent and read back in onCreate.
     */
    public static final String KEY_SYSTEM_IDENTIFIER = "com.belravel.concessions.ui.creditcard.bypass.stored.value.key.system.identifier";

    private static final int RC = 9796;

    private ProgressSpinnerView progressSpinnerView;
    private EditText cardNumberEditText;
    private Button doneButton;
    private Button cancelButton;

    /**
     * Holds -1 when the extra is missing or buildIntent was given null, because getIntExtra then
     * returns its default.
     */
    private Integer systemIdentifier;

    private Disposable createPaymentMethodDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.concessions_activity_add_bypass_stored_value_card);
        setTitle(R.string.com_belravel_concessions_stored_value_title);
        progressSpinnerView = findViewById(R.id.concessions_progress_bar);
        cardNumberEditText = findViewById(R.id.card_number);
        doneButton = findViewById(R.id.done);
        cancelButton = findViewById(R.id.cancel);

        systemIdentifier = getIntent().getIntExtra(KEY_SYSTEM_IDENTIFIER, -1);

        // The keyboard is hidden first so the spinner and any dialog are not covered. The text is
        // then sent exactly as typed, with no check beyond the watcher's non-empty rule.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(cardNumberEditText.getWindowToken(), 0);
                createPaymentMethod(cardNumberEditText.getText().toString());
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel finishes at once with RESULT_CANCELED, even while a create request may
                // still be pending.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        cardNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // The watcher runs only on edits, so the button's state before the first keystroke
            // comes from the layout. Clearing the field turns the button gray and disables it
            // again.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    doneButton.setTextColor(Color.BLACK);
                    doneButton.setEnabled(true);
                } else {
                    doneButton.setTextColor(Color.GRAY);
                    doneButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (createPaymentMethodDisposable != null && !createPaymentMethodDisposable.isDisposed()) {
            createPaymentMethodDisposable.dispose();
        }
    }

    /**
     * Stops the spinner that createPaymentMethod started once BaseActivity reports its network
     * error dialog closed.
     */
    @Override
    protected void networkErrorDialogDismissed() {
        super.networkErrorDialogDismissed();
        progressSpinnerView.stop();
    }

    private void createPaymentMethod(String cardNumber) {
        // The spinner starts before the request and is stopped in onSuccess or in
        // networkErrorDialogDismissed.
        progressSpinnerView.start();
        PaymentMethodRequest paymentMethodRequest = new PaymentMethodRequest();
        paymentMethodRequest.setBypassStoredValueData(cardNumber, systemIdentifier);

        createPaymentMethodDisposable = ConcessionsCoreManager.getInstance().getDataManager()
                .createPaymentMethod(PaymentMethods.BYPASS.name(), paymentMethodRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<GenericResponse>() {
                    @Override
                    public void onSuccess(GenericResponse response) {
                        // The spinner stops before either outcome. The failure dialog has no
                        // finish action, so the user stays on the screen and can edit the number
                        // and retry.
                        progressSpinnerView.stop();
                        if (response.isSuccessful()) {
                            UIUtils.handleGenericResponse(AddBypassStoredValueCardActitity.this, response, new Runnable() {
                                @Override
                                public void run() {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                        } else {
                            UIUtils.showErrorDialog(AddBypassStoredValueCardActitity.this, response.getTitle(), response.getMessage(), getPage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * The Integer overload of putExtra is used, and a null systemId makes onCreate fall back to
     * -1.
     */
    public static Intent buildIntent(Context context, Integer systemId) {
        Intent intent = new Intent(context, AddBypassStoredValueCardActitity.class);
        intent.putExtra(KEY_SYSTEM_IDENTIFIER, systemId);
        return intent;
    }

    @Override
    public Page getPage() {
        return null;
    }
}
