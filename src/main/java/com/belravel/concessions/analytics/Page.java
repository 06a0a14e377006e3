package com.belravel.concessions.analytics;

/**
 * Analytics and ads descriptor of a screen: its page type and a minor key (e.g. the vendor).
 */
public abstract class Page {
    public enum PageType {
        VENDORS, MENU, CHECKOUT, PAST_ORDERS, ORDER_FEEDBACK, AUTHENTICATION, EDIT_SEAT_LOCATION, MANAGE_PAYMENT_METHODS
    }

    private final PageType mPageType;
    private final String mMinor;

    protected Page(PageType pageType, String minor) {
        mPageType = pageType;
        mMinor = minor;
    }

    public PageType getPageType() {
        return mPageType;
    }

    public String getMinor() {
        return mMinor;
    }

    @Override
    public String toString() {
        return mMinor == null ? mPageType.toString() : mPageType + "/" + mMinor;
    }
}
