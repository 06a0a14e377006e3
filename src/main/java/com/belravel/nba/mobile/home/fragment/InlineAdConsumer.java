/*
 * Lets a component take the inline-ad data it is given.
 */
package com.belravel.nba.mobile.home.fragment;

import com.belravel.common.android.ads.AdsData;

public interface InlineAdConsumer {
    void setAdData(AdsData.InlineAds inlineAds);
}
