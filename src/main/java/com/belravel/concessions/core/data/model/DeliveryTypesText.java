package com.belravel.concessions.core.data.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Label of each delivery type the server names.
 */
public class DeliveryTypesText {
    public static Map<String, String> deliveryTypesTextMap = new HashMap<>();

    static {
        deliveryTypesTextMap.put("PICKUP", "Pick Up");
        deliveryTypesTextMap.put("DELIVERY", "Seat Delivery");
    }
}
