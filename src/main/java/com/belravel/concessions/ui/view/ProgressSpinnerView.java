/*
 * Progress bar that start shows and stop hides, taking it out of the layout instead of leaving an
 * empty space.
 */
package com.belravel.concessions.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Spinner shown over a screen while it loads.
 */
public class ProgressSpinnerView extends ProgressBar {
    public ProgressSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        setVisibility(VISIBLE);
    }

    public void stop() {
        setVisibility(GONE);
    }
}
