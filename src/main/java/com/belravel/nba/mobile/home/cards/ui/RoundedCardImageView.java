/*
 * CardView that clips a centre-cropped ImageView to its rounded corners; callers set the image
 * through getImageView and the corner size through setRadius.
 */
package com.belravel.nba.mobile.home.cards.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

/**
 * A card image with rounded corners: an ImageView clipped by a CardView.
 */
public class RoundedCardImageView extends CardView {

    private final ImageView imageView;

    public RoundedCardImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Zero elevation, so the card casts no shadow and only the rounding shows.
        setCardElevation(0);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Takes pixels, as CardView's radius does.
     */
    public void setRadius(int radius) {
        super.setRadius(radius);
    }
}
