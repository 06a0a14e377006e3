/*
 * Draws a 270-degree arc whose start angle a self-reposting Runnable advances, so the arc appears
 * to rotate while animating is true. startAnimation and stopAnimation toggle that flag and the
 * posted frame, and detaching from the window also stops it.
 */
package com.belravel.common.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.belravel.nba.mobileapp.R;

/**
 * A spinning arc that shows work in progress while animating.
 */
public class ProgressSpinner extends View {

    private static final long FRAME_MS = 16;
    private static final int DEGREES_PER_FRAME = 8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int angle;
    private boolean animating;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!animating) return;
            // At 8 degrees every 16 ms, one full turn takes 45 frames, about 0.72 s.
            angle = (angle + DEGREES_PER_FRAME) % 360;
            invalidate();
            postDelayed(this, FRAME_MS);
        }
    };

    public ProgressSpinner(Context context) {
        this(context, null);
    }

    public ProgressSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(ContextCompat.getColor(context, R.color.common_spinner_color));
    }

    public void startAnimation() {
        // Prevents posting a second frame loop, which would double the speed.
        if (animating) return;
        animating = true;
        setVisibility(VISIBLE);
        post(frame);
    }

    public void stopAnimation() {
        animating = false;
        // The view stays visible; only the rotation stops.
        removeCallbacks(frame);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a tenth of the shorter side but at least 4 px. For example, 100x60 gives 6
        // px and 30x30 gives 4 px. The arc box is inset by the stroke on each side.
        float stroke = Math.max(4f, Math.min(getWidth(), getHeight()) / 10f);
        paint.setStrokeWidth(stroke);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(bounds, angle, 270, false, paint);
    }
}
