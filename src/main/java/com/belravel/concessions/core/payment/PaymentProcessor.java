/*
 * Declares what a payment backend provides: an asynchronous count of stored payment methods,
 * whether stored methods are allowed, and Activity-launched screens for managing or retrieving a
 * method. A retrieved PaymentObject comes back through the RetrieveCompletion callback, not as a
 * return value.
 */
package com.belravel.concessions.core.payment;

import android.app.Activity;

import com.belravel.concessions.core.data.model.Order;
import com.belravel.concessions.core.data.model.PaymentMethods;
import com.belravel.concessions.core.data.model.PaymentObject;

import io.reactivex.Single;

public interface PaymentProcessor {

    Single<Integer> getNumberOfStoredPaymentMethods() ;

    boolean allowsStoredPaymentMethods() ;

    void launchPaymentMethodManagement(Activity context, int launchFromKey);

    void retrievePaymentMethod(Activity context, int launchFromKey, Order order, RetrieveCompletion completion);

    PaymentMethods getPaymentMethod() ;

    public static interface RetrieveCompletion{
        public void retrievedPayment(PaymentObject o);
    }

}
