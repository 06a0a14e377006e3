package com.belravel.concessions.ads;

import android.view.View;

import com.belravel.concessions.ads.view.BannerAdView;
import com.belravel.concessions.ads.view.FullPageAdView;
import com.belravel.concessions.ads.view.SponsorBarView;
import com.belravel.concessions.analytics.Page;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad placements of the SDK's pages. No ad service is configured here: every load answers
 * "no ad", and the render calls then hide the ad views, so the screens show without ads.
 */
public class AdsManager {

    public AdPage newAdPage() {
        return new AdPage();
    }

    public interface OnLoadAdsListener {
        void onSuccess(AdPage adPage);

        void onError(AdPage adPage, Throwable e);
    }

    /**
     * An ad shown between the rows of a list.
     */
    public static class InlineAd {
    }

    public static class AdPage {
        private final List<InlineAd> mInlineAds = new ArrayList<>();
        private boolean mActive;
        private String mPageType;

        public void isActive(boolean active) {
            mActive = active;
        }

        public void dispose() {
            mInlineAds.clear();
        }

        public void setData(String pageType, String minor, String formFactor) {
            mPageType = pageType;
        }

        public void load(OnLoadAdsListener listener) {
            listener.onError(this, new IllegalStateException("no ad for " + mPageType));
        }

        public void renderSponsorBar(SponsorBarView top, SponsorBarView bottom, Page page) {
            hide(top);
            hide(bottom);
        }

        public void renderFullPageAd(FullPageAdView view, Page page) {
            hide(view);
        }

        public void renderBannerAd(BannerAdView view, Page page) {
            hide(view);
        }

        public List<InlineAd> getInlineAds() {
            return mInlineAds;
        }

        private static void hide(View view) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }
}
