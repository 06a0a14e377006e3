// Stand-in for the Authorize.Net Accept SDK (net.authorize:accept-sdk-android, not served by any registry): only
// the members the payment management screen calls.
package net.authorize.acceptsdk.datamodel.transaction;

import net.authorize.acceptsdk.datamodel.merchant.ClientKeyBasedMerchantAuthentication;

public class TransactionObject {
    private CardData cardData;
    private ClientKeyBasedMerchantAuthentication merchantAuthentication;

    public static Builder createTransactionObject(TransactionType type) {
        return new Builder();
    }

    public CardData getCardData() {
        return cardData;
    }

    public ClientKeyBasedMerchantAuthentication getMerchantAuthentication() {
        return merchantAuthentication;
    }

    public static class Builder {
        private final TransactionObject object = new TransactionObject();

        public Builder cardData(CardData cardData) {
            object.cardData = cardData;
            return this;
        }

        public Builder merchantAuthentication(ClientKeyBasedMerchantAuthentication authentication) {
            object.merchantAuthentication = authentication;
            return this;
        }

        public TransactionObject build() {
            return object;
        }
    }
}
