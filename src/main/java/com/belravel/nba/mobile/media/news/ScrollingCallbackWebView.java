package com.belravel.nba.mobile.media.news;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The article's HTML body, laid out at its full height inside the article's scroll view. */
public class ScrollingCallbackWebView extends WebView {
    public ScrollingCallbackWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
