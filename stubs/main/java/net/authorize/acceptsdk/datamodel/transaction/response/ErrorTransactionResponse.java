// Stand-in for the Authorize.Net Accept SDK (net.authorize:accept-sdk-android, not served by any registry): only
// the members the payment management screen calls.
package net.authorize.acceptsdk.datamodel.transaction.response;

public class ErrorTransactionResponse {
    private final Message firstErrorMessage;

    public ErrorTransactionResponse(String code, String text) {
        firstErrorMessage = new Message(code, text);
    }

    public Message getFirstErrorMessage() {
        return firstErrorMessage;
    }

    public static class Message {
        private final String messageCode;
        private final String messageText;

        Message(String messageCode, String messageText) {
            this.messageCode = messageCode;
            this.messageText = messageText;
        }

        public String getMessageCode() {
            return messageCode;
        }

        public String getMessageText() {
            return messageText;
        }
    }
}
