/*
 * Converts dp to pixels with the system display density and sizes a view to a 16:9 box.
 */
package com.belravel.common.android.ui;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

/**
 * View helpers.
 */
public class UiUtils {

    public static int dpToPixels(int dp) {
        return dpToPixels((float) dp);
    }

    public static int dpToPixels(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Sets the view's height to 9/16 of its width. */
    public static void resizeTo16x9(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) return;
        // Uses the laid-out width, which is 0 before layout; a width of 1080 gives a height of 607
        // with integer division.
        params.height = view.getWidth() * 9 / 16;
        view.setLayoutParams(params);
    }
}
