package com.belravel.paymentform;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry of the payment form module: the card-entry screen asks the card number and the fields the
 * caller lists, and returns a PaymentInformation under {@link #KEY_PAYMENT_INFORMATION} (no data
 * when the user cancels).
 */
public class PaymentFormSDK {
    public static final String KEY_PAYMENT_INFORMATION = "com.belravel.paymentform.key.payment.information";
    static final String KEY_FIELDS = "com.belravel.paymentform.key.fields";

    static int sActionBarColor = 0xFF0D3B66;
    static int sActionBarTextColor = 0xFFFFFFFF;

    public enum PaymentInformationField {
        Expiration, CardholderName, CVV, PostalCode
    }

    public static void setActionBarColor(int color) {
        sActionBarColor = color;
    }

    public static void setActionBarTextColor(int color) {
        sActionBarTextColor = color;
    }

    public static Intent getIntent(Context context, List<PaymentInformationField> fields) {
        return new Intent(context, PaymentFormActivity.class).putExtra(KEY_FIELDS, new ArrayList<>(fields));
    }
}
