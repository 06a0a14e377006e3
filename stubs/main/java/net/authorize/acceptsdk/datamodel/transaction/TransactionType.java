// Stand-in for the Authorize.Net Accept SDK (net.authorize:accept-sdk-android, not served by any registry): only
// the members the payment management screen calls.
package net.authorize.acceptsdk.datamodel.transaction;

public enum TransactionType { SDK_TRANSACTION_ENCRYPTION }
