// Stand-in for the Authorize.Net Accept SDK (net.authorize:accept-sdk-android, not served by any registry): only
// the members the payment management screen calls. The client "encrypts" a card on the device: a valid card gives an opaque
// token carrying its last four digits and expiry, anything else the gateway's error; no network.
package net.authorize.acceptsdk;

import android.content.Context;
import android.util.Base64;

import net.authorize.acceptsdk.datamodel.merchant.ClientKeyBasedMerchantAuthentication;
import net.authorize.acceptsdk.datamodel.transaction.CardData;
import net.authorize.acceptsdk.datamodel.transaction.TransactionObject;
import net.authorize.acceptsdk.datamodel.transaction.callbacks.EncryptTransactionCallback;
import net.authorize.acceptsdk.datamodel.transaction.response.EncryptTransactionResponse;
import net.authorize.acceptsdk.datamodel.transaction.response.ErrorTransactionResponse;

import java.util.Calendar;
import java.util.UUID;

public class AcceptSDKApiClient {
    public enum Environment { SANDBOX, PRODUCTION }

    AcceptSDKApiClient() {
    }

    /**
     * Calls the callback before returning, on the caller's thread, unlike the Accept SDK, which
     * answers asynchronously after a request to the gateway.
     */
    public void getTokenWithRequest(TransactionObject transaction, EncryptTransactionCallback callback) {
        CardData card = transaction.getCardData();
        ClientKeyBasedMerchantAuthentication merchant = transaction.getMerchantAuthentication();
        int year = Integer.parseInt(card.getExpirationYear());
        int month = Integer.parseInt(card.getExpirationMonth());
        Calendar now = Calendar.getInstance();
        if (merchant == null || merchant.getApiLoginId().isEmpty() || merchant.getClientKey().isEmpty()) {
            callback.onErrorReceived(new ErrorTransactionResponse("E_WC_10", "Please provide valid apiloginid."));
        } else if (!luhn(card.getCardNumber())) {
            callback.onErrorReceived(new ErrorTransactionResponse("E_WC_05", "Please provide valid credit card number."));
        } else if (month < 1 || month > 12 || year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) {
            callback.onErrorReceived(new ErrorTransactionResponse("E_WC_08", "Expiration date must be in the future."));
        } else {
            String number = card.getCardNumber();
            String payload = number.substring(number.length() - 4) + ":" + card.getExpirationMonth() + "/" + year + ":" + UUID.randomUUID();
            callback.onEncryptionFinished(new EncryptTransactionResponse("COMMON.ACCEPT.INAPP.PAYMENT",
                    Base64.encodeToString(payload.getBytes(), Base64.NO_WRAP)));
        }
    }

    private static boolean luhn(String number) {
        if (number == null || !number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (digit * 2 > 9 ? digit * 2 - 9 : digit * 2) : digit;
        }
        return sum % 10 == 0;
    }

    public static class Builder {
        /**
         * Ignores both arguments, whereas the Accept SDK picks its sandbox or production endpoint
         * from the environment.
         */
        public Builder(Context context, Environment environment) {
        }

        /**
         * Ignores the timeout, which the Accept SDK applies to its gateway connection.
         */
        public Builder connectionTimeout(int millis) {
            return this;
        }

        public AcceptSDKApiClient build() {
            return new AcceptSDKApiClient();
        }
    }
}
