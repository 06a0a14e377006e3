/*
 * buildIntent puts the image URL and the title into extras; onCreate reads both back. It uses a
 * plain ImageView as the whole content and has Glide load the URL into it.
 */
package com.belravel.concessions.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

/**
 * Shows a vendor's or menu item's image full screen.
 */
public class ItemImageActivity extends AppCompatActivity {
    /**
     * These keys link buildIntent to onCreate; changing one side alone would lose the value.
     */
    private static final String EXTRA_IMAGE_URL = "extra_image_url";
    private static final String EXTRA_TITLE = "extra_title";

    public static Intent buildIntent(Context context, String imageURL, String title) {
        return new Intent(context, ItemImageActivity.class).putExtra(EXTRA_IMAGE_URL, imageURL).putExtra(EXTRA_TITLE, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        // FIT_CENTER keeps the aspect ratio and shows the whole image.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        // Glide.with(this) ties the load to this activity's lifecycle.
        Glide.with(this).load(getIntent().getStringExtra(EXTRA_IMAGE_URL)).into(imageView);
    }
}
