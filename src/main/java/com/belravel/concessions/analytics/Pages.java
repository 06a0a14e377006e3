/*
 * Builds one Page per SDK screen, each fixing its PageType and deriving the minor key from what
 * the screen has loaded, so Page.toString gives either the bare type or type/minor. The Checkout,
 * EditSeatLocation, PastOrders and Vendors pages always pass a null minor and print as the bare
 * type, e.g. CHECKOUT.
 */
package com.belravel.concessions.analytics;

import com.belravel.concessions.core.data.model.System;
import com.belravel.concessions.core.data.model.response.CartResponse;
import com.belravel.concessions.core.data.model.response.MenuForVendorResponse;
import com.belravel.concessions.core.data.model.response.PaymentMethodsResponse;
import com.belravel.concessions.core.data.model.response.UserProfileResponse;
import com.belravel.concessions.core.data.model.response.VendorsResponse;

/**
 * The SDK's pages; every argument may be null (before the screen's first load).
 */
public final class Pages {
    private Pages() {
    }

    public static class AuthenticationPage extends Page {
        /**
         * System here is the model class imported at the top, not java.lang.System, which it hides
         * throughout this file.
         */
        public AuthenticationPage(System system) {
            super(PageType.AUTHENTICATION, system != null ? system.getUUID() : null);
        }
    }

    public static class CheckoutPage extends Page {
        public CheckoutPage(CartResponse cartResponse) {
            super(PageType.CHECKOUT, null);
        }
    }

    public static class EditSeatLocationPage extends Page {
        public EditSeatLocationPage(UserProfileResponse userProfileResponse) {
            super(PageType.EDIT_SEAT_LOCATION, null);
        }
    }

    public static class ManagePaymentMethodsPage extends Page {
        public ManagePaymentMethodsPage(PaymentMethodsResponse paymentMethodsResponse, String paymentMethod) {
            // The minor key is the payment method name itself, e.g. MANAGE_PAYMENT_METHODS/card
            // for "card".
            super(PageType.MANAGE_PAYMENT_METHODS, paymentMethod);
        }
    }

    public static class MenuPage extends Page {
        public MenuPage(MenuForVendorResponse menuForVendorResponse) {
            // Both the response and its vendor may be missing; either gives a null minor, else a
            // vendor UUID "v1" gives the key MENU/v1.
            super(PageType.MENU, menuForVendorResponse != null && menuForVendorResponse.getVendor() != null
                    ? menuForVendorResponse.getVendor().getUUID() : null);
        }
    }

    public static class OrderFeedbackPage extends Page {
        public OrderFeedbackPage(CartResponse cartResponse, String receipt) {
            // Keyed by receipt, so the page prints as ORDER_FEEDBACK/<receipt>, or just
            // ORDER_FEEDBACK when the receipt is null.
            super(PageType.ORDER_FEEDBACK, receipt);
        }
    }

    public static class PastOrdersPage extends Page {
        public PastOrdersPage(CartResponse cartResponse) {
            super(PageType.PAST_ORDERS, null);
        }
    }

    public static class VendorsPage extends Page {
        public VendorsPage(VendorsResponse vendorsResponse) {
            super(PageType.VENDORS, null);
        }
    }
}
