package com.belravel.concessions.payment;

import com.belravel.concessions.core.data.model.PaymentMethods;
import com.belravel.concessions.core.payment.PaymentProcessor;

/**
 * Gives the payment processor of a venue's payment type.
 */
public class PaymentManager {

    public static class Factory {
        /**
         * The processor of a payment type (a PaymentMethods name); null while no processor
         * handles that type.
         */
        public static PaymentProcessor getPaymentProcessor(String paymentType) {
            for (PaymentMethods paymentMethod : PaymentMethods.values()) {
                if (paymentMethod.name().equals(paymentType)) {
                    return new GatewayPaymentProcessor(paymentMethod);
                }
            }
            return null;
        }
    }
}
