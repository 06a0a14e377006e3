package com.belravel.common.android.social.twitter;

/**
 * The share actions a screen offers.
 */
public interface Shareable {
    void shareOnFacebook();

    void shareInEmail();

    void shareInTextMessage();

    void systemShare();
}
