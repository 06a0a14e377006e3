/*
 * Shows the card form, hides each optional input that the launch intent does not list, and
 * validates the inputs on Done. onCreate reads the field list and calls field() to set each
 * optional input's visibility. done() reads the inputs through text() and number(), marks each one
 * with check(), and sets RESULT_OK with a PaymentInformation only when all pass. Visibility is the
 * state these share: text() treats a hidden input as absent, so its check passes and its value is
 * null.
 */
package com.belravel.paymentform;

import android.graphics.drawable.ColorDrawable;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.belravel.nba.mobileapp.R;
import com.belravel.paymentform.PaymentFormSDK.PaymentInformationField;
import com.belravel.paymentform.data.model.PaymentInformation;

import java.util.List;

/**
 * Card-entry screen of the payment form: card number always, the other fields when the caller
 * lists them. Done returns the card once every shown field is filled in validly; Up or Back returns
 * no data.
 */
public class PaymentFormActivity extends AppCompatActivity {
    /**
     * Fields listed by the caller; the intent must carry this list, since field() and done() call
     * contains on it.
     */
    private List<PaymentInformationField> mFields;
    private EditText mCardNumber;
    private EditText mMonth;
    private EditText mYear;
    private EditText mCVV;
    private EditText mPostalCode;
    private EditText mCardholderName;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paymentform_activity_payment_form);
        if (getSupportActionBar() != null) {
            // The colours come from PaymentFormSDK's static setters, so those setters must run
            // before the screen opens.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PaymentFormSDK.sActionBarColor));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        SpannableString title = new SpannableString(getString(R.string.paymentform_title));
        title.setSpan(new ForegroundColorSpan(PaymentFormSDK.sActionBarTextColor), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(title);

        mFields = (List<PaymentInformationField>) getIntent().getSerializableExtra(PaymentFormSDK.KEY_FIELDS);
        // The card number is looked up directly and never hidden, so it is always checked.
        mCardNumber = findViewById(R.id.paymentform_card_number);
        mMonth = field(R.id.paymentform_expiration_month, PaymentInformationField.Expiration);
        mYear = field(R.id.paymentform_expiration_year, PaymentInformationField.Expiration);
        mCVV = field(R.id.paymentform_cvv, PaymentInformationField.CVV);
        mPostalCode = field(R.id.paymentform_postal_code, PaymentInformationField.PostalCode);
        mCardholderName = field(R.id.paymentform_cardholder_name, PaymentInformationField.CardholderName);
        findViewById(R.id.paymentform_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
    }

    private EditText field(int id, PaymentInformationField field) {
        EditText editText = findViewById(id);
        editText.setVisibility(mFields.contains(field) ? View.VISIBLE : View.GONE);
        return editText;
    }

    private void done() {
        String cardNumber = mCardNumber.getText().toString().replaceAll("[ -]", "");
        // Spaces and hyphens are removed first, so "1234 5678-9012 3456" becomes 16 digits and
        // passes the 12 to 19 digit rule.
        boolean valid = check(mCardNumber, cardNumber.matches("\\d{12,19}"));
        Integer month = null;
        Integer year = null;
        if (mFields.contains(PaymentInformationField.Expiration)) {
            month = number(mMonth);
            year = number(mYear);
            // Using &= on booleans runs each check even after one has failed, so every bad input
            // shows its error at once.
            valid &= check(mMonth, month != null && month >= 1 && month <= 12);
            // Length counts the characters of the input, so only two or four are accepted: "25"
            // and "2025" pass, "125" does not.
            valid &= check(mYear, year != null && (mYear.length() == 2 || mYear.length() == 4));
            if (year != null && year < 100) {
                // Two-digit years are read as 20xx: "25" becomes 2025, and a four-digit "0025"
                // also ends up as 2025.
                year += 2000;
            }
        }
        String cvv = text(mCVV);
        valid &= check(mCVV, cvv == null || cvv.matches("\\d{3,4}"));
        String postalCode = text(mPostalCode);
        valid &= check(mPostalCode, postalCode == null || !postalCode.isEmpty());
        String cardholderName = text(mCardholderName);
        valid &= check(mCardholderName, cardholderName == null || !cardholderName.isEmpty());
        if (valid) {
            setResult(RESULT_OK, new Intent().putExtra(PaymentFormSDK.KEY_PAYMENT_INFORMATION,
                    new PaymentInformation(cardNumber, month, year, cvv, postalCode, cardholderName)));
            finish();
        }
    }

    /** The trimmed text of a shown field, null for a hidden one. */
    private static String text(EditText editText) {
        return editText.getVisibility() == View.VISIBLE ? editText.getText().toString().trim() : null;
    }

    private static Integer number(EditText editText) {
        String text = editText.getText().toString().trim();
        // Only one to four digits are parsed, so the value can't overflow; empty or non-digit text
        // gives null, which fails the caller's check.
        return text.matches("\\d{1,4}") ? Integer.valueOf(text) : null;
    }

    private boolean check(EditText editText, boolean valid) {
        // A valid input clears its error, so a corrected field drops its old message on the next
        // Done.
        editText.setError(valid ? null : getString(R.string.paymentform_invalid));
        return valid;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishing without setResult leaves the default RESULT_CANCELED.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
