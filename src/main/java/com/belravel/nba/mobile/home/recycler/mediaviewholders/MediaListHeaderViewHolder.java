/*
 * Shows a media list header.
 */
package com.belravel.nba.mobile.home.recycler.mediaviewholders;

import android.view.View;
import android.widget.TextView;

import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.ui.recycler.Bindable;

/** A list header row (media_list_header_item_with_action) showing the header item's title. */
public class MediaListHeaderViewHolder extends Bindable<MediaItem> {

    public MediaListHeaderViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(MediaItem item) {
        ((TextView) itemView).setText(item.title);
    }
}
