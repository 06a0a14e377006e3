/*
 * storedMethods fetches the gateway's tokens by the enum's name and reorders them with default
 * methods first; both the count and retrievePaymentMethod build on it. Retrieval runs the request
 * on the io scheduler and handles the list on the main thread, where it either opens the
 * management screen or shows a chooser dialog. A chosen row is handed to the completion as a
 * PaymentObject pairing the gateway name with that method's identifier. The caller's launchFromKey
 * is passed through unchanged as the management screen's request code.
 */
package com.belravel.concessions.payment;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.belravel.concessions.R;
import com.belravel.concessions.core.ConcessionsCoreManager;
import com.belravel.concessions.core.data.model.Order;
import com.belravel.concessions.core.data.model.PaymentMethod;
import com.belravel.concessions.core.data.model.PaymentMethods;
import com.belravel.concessions.core.data.model.PaymentObject;
import com.belravel.concessions.core.data.model.response.PaymentMethodsResponse;
import com.belravel.concessions.core.payment.PaymentProcessor;
import com.belravel.concessions.ui.creditcard.PaymentManagementActivity;
import com.belravel.concessions.ui.creditcard.PaymentMethodsAdapter;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * The processor of one gateway: the user's stored methods of that gateway are kept on the
 * concessions server. A payment is one of them, chosen in a dialog (the hosts have no
 * onActivityResult); with none stored, the management screen opens to add one.
 */
public class GatewayPaymentProcessor implements PaymentProcessor {
    /**
     * The gateway this processor serves; its enum name is sent both to fetch the stored tokens and
     * inside every PaymentObject.
     */
    private final PaymentMethods mPaymentMethod;

    /**
     * Package-private: PaymentManager.Factory creates one processor per matching PaymentMethods
     * value.
     */
    GatewayPaymentProcessor(PaymentMethods paymentMethod) {
        mPaymentMethod = paymentMethod;
    }

    @Override
    public Single<Integer> getNumberOfStoredPaymentMethods() {
        // No schedulers are set here, so the request runs on whatever thread the caller subscribes
        // on, and errors reach that subscriber. A null list from the server counts as 0.
        return storedMethods().map(new Function<List<PaymentMethod>, Integer>() {
            @Override
            public Integer apply(List<PaymentMethod> methods) {
                return methods.size();
            }
        });
    }

    @Override
    public boolean allowsStoredPaymentMethods() {
        return true;
    }

    @Override
    public void launchPaymentMethodManagement(Activity context, int launchFromKey) {
        // launchFromKey becomes the request code of the management screen.
        context.startActivityForResult(PaymentManagementActivity.buildIntent(context), launchFromKey);
    }

    @Override
    public void retrievePaymentMethod(final Activity context, final int launchFromKey, Order order, final RetrieveCompletion completion) {
        // The request runs off the main thread, and the result comes back on it, because the
        // result builds a dialog.
        storedMethods().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<List<PaymentMethod>>() {
                    @Override
                    public void onSuccess(final List<PaymentMethod> methods) {
                        // The request can end after the host began closing; a dialog on a
                        // finishing activity cannot be shown, so the result is dropped and
                        // completion is never called.
                        if (context.isFinishing()) {
                            return;
                        }
                        // With nothing stored there is nothing to choose, so the management screen
                        // opens to add a method; completion is not called on this path.
                        if (methods.isEmpty()) {
                            launchPaymentMethodManagement(context, launchFromKey);
                            return;
                        }
                        // Labels are built in the same order as methods, so the dialog's position
                        // indexes both lists.
                        List<String> labels = new ArrayList<>();
                        for (PaymentMethod method : methods) {
                            labels.add(PaymentMethodsAdapter.label(method));
                        }
                        // Three outcomes: a row picks a method, the neutral button opens
                        // management, and cancel only dismisses; completion is called only in the
                        // first case.
                        new AlertDialog.Builder(context)
                                .setTitle(R.string.com_belravel_concessions_payment_method_choose)
                                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // which is the tapped row's index, so tapping the second
                                        // label sends methods.get(1)'s identifier.
                                        completion.retrievedPayment(new PaymentObject(mPaymentMethod.name(), methods.get(which).getIdentifier()));
                                    }
                                })
                                .setNeutralButton(R.string.com_belravel_concessions_payment_method_manage, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Choosing manage instead of a method leaves completion
                                        // uncalled, exactly as when the list is empty.
                                        launchPaymentMethodManagement(context, launchFromKey);
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, null)
                                .show();
                    }

                    // A failed request never calls the completion, so the caller gets no payment
                    // and no error object.
                    @Override
                    public void onError(Throwable e) {
                        // the data layer's NetworkEvent shows the failure on the host screen
                    }
                });
    }

    @Override
    public PaymentMethods getPaymentMethod() {
        return mPaymentMethod;
    }

    /** The stored methods, default ones first. */
    private Single<List<PaymentMethod>> storedMethods() {
        // The gateway's name selects which stored tokens the server returns.
        return ConcessionsCoreManager.getInstance().getDataManager().getPaymentMethodTokens(mPaymentMethod.name())
                .map(new Function<PaymentMethodsResponse, List<PaymentMethod>>() {
                    @Override
                    public List<PaymentMethod> apply(PaymentMethodsResponse response) {
                        List<PaymentMethod> methods = new ArrayList<>();
                        // A null list becomes an empty one, so callers can use size and isEmpty
                        // without checking for null.
                        if (response.getPaymentMethods() != null) {
                            for (PaymentMethod method : response.getPaymentMethods()) {
                                // Each default method goes in at index 0 and every other one is
                                // appended. For [A, B default, C]: A gives [A], B gives [B, A], C
                                // gives [B, A, C]. With two defaults, the later one ends up first.
                                methods.add(method.isDefault() ? 0 : methods.size(), method);
                            }
                        }
                        return methods;
                    }
                });
    }
}
