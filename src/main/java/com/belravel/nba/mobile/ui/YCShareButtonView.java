package com.belravel.nba.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.model.MediaItem;

/**
 * A share button: once given a media item, a tap opens the system share sheet ("title\nurl").
 */
public class YCShareButtonView extends AppCompatImageView {

    public YCShareButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShareData(MediaItem item, String major, String minor) {
        setOnClickListener(v -> {
            AnalyticsManager.registerEvent(major, minor, "share");
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, item.title + "\n" + item.getSocial().url);
            getContext().startActivity(Intent.createChooser(send, item.title)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        });
    }
}
