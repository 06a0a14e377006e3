// Stand-in for the Authorize.Net Accept SDK (net.authorize:accept-sdk-android, not served by any registry): only
// the members the payment management screen calls.
package net.authorize.acceptsdk.datamodel.transaction;

public class CardData {
    private final String cardNumber;
    private final String expirationMonth;
    private final String expirationYear;

    private CardData(String cardNumber, String expirationMonth, String expirationYear) {
        this.cardNumber = cardNumber;
        this.expirationMonth = expirationMonth;
        this.expirationYear = expirationYear;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getExpirationMonth() {
        return expirationMonth;
    }

    public String getExpirationYear() {
        return expirationYear;
    }

    public static class Builder {
        private final CardData data;

        public Builder(String cardNumber, String expirationMonth, String expirationYear) {
            data = new CardData(cardNumber, expirationMonth, expirationYear);
        }

        public CardData build() {
            return data;
        }
    }
}
