/*
 * Defines the analytics actions as small subclasses of one base class, each handing its
 * constructor arguments to Action, which keeps them in a list in argument order.
 * AnalyticsManager.performAction takes an Action and a Page, and the action's only output is its
 * toString text, the class name followed by the data. The base constructor is package-private, so
 * new kinds of action can only be added inside this package.
 */
package com.belravel.concessions.analytics;

import com.belravel.concessions.core.data.model.AddItem;
import com.belravel.concessions.core.data.model.LineItem;
import com.belravel.concessions.core.data.model.Location;
import com.belravel.concessions.core.data.model.MenuItem;
import com.belravel.concessions.core.data.model.Order;
import com.belravel.concessions.core.data.model.Vendor;
import com.belravel.concessions.core.data.model.VendorOrder;
import com.belravel.concessions.core.data.model.request.SubmitOrderFeedbackRequest;
import com.belravel.concessions.core.data.model.response.UnauthenticatedSystemsResponse;
import com.belravel.concessions.core.data.model.response.VendorsResponse;

import java.util.Arrays;
import java.util.List;

/**
 * The user actions the SDK reports; each keeps what it was given.
 */
public final class Actions {
    private Actions() {
    }

    public static class Action {
        /**
         * Holds references, not copies, so an Order changed after the action was built shows its
         * new state when the action is printed.
         */
        private final List<Object> mData;

        /**
         * Varargs pack the arguments into an array that Arrays.asList wraps as a fixed-size list;
         * with no arguments the list is empty, and a single null argument of a non-array type
         * becomes a one-element list holding null.
         */
        Action(Object... data) {
            mData = Arrays.asList(data);
        }

        @Override
        public String toString() {
            // getSimpleName drops the outer class name, so new CartRemoveDiscountAction("o1",
            // "SAVE10") prints as CartRemoveDiscountAction[o1, SAVE10] and an
            // AuthenticationCancelAction as AuthenticationCancelAction[].
            return getClass().getSimpleName() + mData;
        }
    }

    public static class AddPaymentMethodAction extends Action {
        public AddPaymentMethodAction(String paymentMethod) { super(paymentMethod); }
    }

    public static class AuthenticationCancelAction extends Action {
        public AuthenticationCancelAction() { super(); }
    }

    public static class AuthenticationSubmitAction extends Action {
        public AuthenticationSubmitAction(UnauthenticatedSystemsResponse response) { super(response); }
    }

    public static class BackButtonAction extends Action {
        public BackButtonAction(Page page) { super(page); }
    }

    /**
     * Carries the whole Order with the code, while CartRemoveDiscountAction carries only the order
     * UUID.
     */
    public static class CartApplyDiscountAction extends Action {
        public CartApplyDiscountAction(Order order, String code) { super(order, code); }
    }

    public static class CartRemoveDiscountAction extends Action {
        public CartRemoveDiscountAction(String orderUUID, String code) { super(orderUUID, code); }
    }

    public static class CartRemoveItemAction extends Action {
        public CartRemoveItemAction(LineItem lineItem) { super(lineItem); }
    }

    public static class CheckoutAction extends Action {
        public CheckoutAction(Page page) { super(page); }
    }

    /**
     * Records the LineItem the child is added under, along with the item and its vendor.
     */
    public static class MenuAddChildItemAction extends Action {
        public MenuAddChildItemAction(MenuItem item, String vendorUUID, LineItem parent) { super(item, vendorUUID, parent); }
    }

    /**
     * defaults is a list of AddItem, the same type DataManager.addItem takes as its default child
     * items.
     */
    public static class MenuAddItemAction extends Action {
        public MenuAddItemAction(MenuItem item, String vendorUUID, List<AddItem> defaults) { super(item, vendorUUID, defaults); }
    }

    public static class MenuItemStringCustomizationAction extends Action {
        public MenuItemStringCustomizationAction(MenuItem item, LineItem lineItem, String value) { super(item, lineItem, value); }
    }

    public static class MenuItemViewImageAction extends Action {
        public MenuItemViewImageAction(MenuItem item) { super(item); }
    }

    public static class MenuRemoveChildItemAction extends Action {
        public MenuRemoveChildItemAction(LineItem lineItem) { super(lineItem); }
    }

    public static class MenuRemoveItemAction extends Action {
        public MenuRemoveItemAction(LineItem lineItem) { super(lineItem); }
    }

    /**
     * The receipt string identifies the order, as in the path of DataManager.submitOrderFeedback.
     */
    public static class OrderFeedbackSubmitAction extends Action {
        public OrderFeedbackSubmitAction(SubmitOrderFeedbackRequest request, String receipt) { super(request, receipt); }
    }

    public static class OrderSubmitAction extends Action {
        public OrderSubmitAction(Order order, String paymentMethod) { super(order, paymentMethod); }
    }

    public static class OrderSubmitErrorAction extends Action {
        public OrderSubmitErrorAction(Order order) { super(order); }
    }

    public static class OrderSubmitSuccessAction extends Action {
        public OrderSubmitSuccessAction(Order order) { super(order); }
    }

    public static class OrdersCancelOrderAction extends Action {
        public OrdersCancelOrderAction(Order order) { super(order); }
    }

    public static class OrdersExpandOrderAction extends Action {
        public OrdersExpandOrderAction(Order order) { super(order); }
    }

    public static class OrdersResubmitOrderAction extends Action {
        public OrdersResubmitOrderAction(Order order, String paymentMethod) { super(order, paymentMethod); }
    }

    public static class ReorderVendorOrderAction extends Action {
        public ReorderVendorOrderAction(VendorOrder vendorOrder) { super(vendorOrder); }
    }

    public static class SeatLocationSubmitAction extends Action {
        public SeatLocationSubmitAction(Location location) { super(location); }
    }

    public static class VendorViewImageAction extends Action {
        public VendorViewImageAction(VendorsResponse response, Vendor vendor) { super(response, vendor); }
    }
}
