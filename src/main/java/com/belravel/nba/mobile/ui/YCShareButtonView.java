package com.belravel.nba.mobile.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.model.MediaItem;
import com.belravel.nba.mobile.social.ShareLauncher;

/**
 * A share button: once given a media item, a tap opens the system share sheet for it.
 */
public class YCShareButtonView extends AppCompatImageView {

    public YCShareButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShareData(MediaItem item, String major, String minor) {
        setOnClickListener(v -> {
            ShareLauncher launcher = new ShareLauncher((YinzActivity) getContext(), major, minor);
            launcher.setShareData(item);
            launcher.systemShare();
        });
    }
}
