/*
 * Read-only model with getters only and no setters; any list or nested block may be null, so
 * readers check every level, as PaymentMethodsAdapter.setData and GatewayPaymentProcessor do
 * before iterating.
 */
package com.belravel.concessions.core.data.model.response;

import com.belravel.concessions.core.data.model.PaymentMethod;

import java.util.List;

/**
 * The stored payment methods of one gateway, and the Bypass stored-value card types a user may add.
 */
public class PaymentMethodsResponse {
    private List<PaymentMethod> paymentMethods;
    /**
     * Null when the gateway sends no extra data; the Bypass block, and its list of manual-entry
     * types, may each be null in turn.
     */
    private ExtraData extraData;

    public List<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }

    public ExtraData getExtraData() {
        return extraData;
    }

    public static class ExtraData {
        private Bypass bypass;

        public Bypass getBypass() {
            return bypass;
        }

        public static class Bypass {
            private List<StoredValueManualEntryType> storedValueManualEntryTypes;

            public List<StoredValueManualEntryType> getStoredValueManualEntryTypes() {
                return storedValueManualEntryTypes;
            }

            public static class StoredValueManualEntryType {
                /**
                 * Boxed, so it may be null where a primitive would silently read zero.
                 */
                private Integer systemIdentifier;
                private String name;

                public Integer getSystemIdentifier() {
                    return systemIdentifier;
                }

                public String getName() {
                    return name;
                }
            }
        }
    }
}
