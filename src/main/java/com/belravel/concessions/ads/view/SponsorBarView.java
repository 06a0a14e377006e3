package com.belravel.concessions.ads.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holder of an ad placement; AdsManager.AdPage renders into it or hides it.
 */
public class SponsorBarView extends FrameLayout {
    public SponsorBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
