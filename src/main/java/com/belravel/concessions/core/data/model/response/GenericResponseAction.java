/*
 * Enumerates the response actions known here; NAVIGATE_ORDERS_PAGE is its only constant.
 */
package com.belravel.concessions.core.data.model.response;

public enum GenericResponseAction {
    NAVIGATE_ORDERS_PAGE
}
