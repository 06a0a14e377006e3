/*
 * Callback for removing one discount code from the order named by its UUID.
 */
package com.belravel.concessions.ui.checkout;

public interface OnDiscountCodeRemoveListener {
    void onDiscountCodeRemove(String orderUUID, String code);
}
