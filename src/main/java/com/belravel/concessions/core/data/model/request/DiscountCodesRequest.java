/*
 * Immutable request body carrying a list of discount codes; the list reference is stored without
 * copying.
 */
package com.belravel.concessions.core.data.model.request;

import java.util.List;

public class DiscountCodesRequest {
    private final List<String> discountCodes;

    public DiscountCodesRequest(List<String> discountCodes) {
        this.discountCodes = discountCodes;
    }
}
