package com.belravel.nba.mobile.home.fragment;

/** Hands the inline-ad configuration to the registered consumers. */
public interface InlineAdsProvider {
    void registerInlineAdsConsumer(InlineAdConsumer consumer);

    void unregisterInlineAdsConsumer(InlineAdConsumer consumer);
}
