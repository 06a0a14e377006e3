package com.belravel.nba.mobile.home.recycler;

import android.view.View;

import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.ui.recycler.Bindable;

/** The inline-ad slot of a media list (media_inline_ad); its label is fixed. */
public class InlineAdViewHolder extends Bindable<MediaItem> {

    InlineAdViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(MediaItem item) {
    }
}
