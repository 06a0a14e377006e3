/*
 * Venue settings read through getters: the name, the price symbol, and lists of payment and
 * delivery type names. It is not Serializable, and the lists are returned uncopied.
 */
package com.belravel.concessions.core.data.model;

import java.util.List;

public class Venue {
    private String name;
    private String priceSymbol;
    private List<String> paymentTypes;
    private List<String> deliveryTypes;

    public String getName() {
        return name;
    }

    public String getPriceSymbol() {
        return priceSymbol;
    }

    public List<String> getPaymentTypes() {
        return paymentTypes;
    }

    public List<String> getDeliveryTypes() {
        return deliveryTypes;
    }
}
