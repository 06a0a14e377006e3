/*
 * Binds an autoplay list's video card and opens the item through MediaActivity.playMediaItem when
 * tapped.
 */
package com.belravel.nba.mobile.home.recycler.mediaviewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.ui.recycler.Bindable;
import com.belravel.nba.mobile.media.MediaActivity;
import com.belravel.nba.mobileapp.R;

/** A video card of an autoplay list (card_view_video_autoplay): title and image; a tap plays the video. */
public class MediaVideoAutoPlayViewHolder extends Bindable<MediaItem> {

    public MediaVideoAutoPlayViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(final MediaItem item) {
        ((TextView) itemView.findViewById(R.id.media_card_title)).setText(item.title);
        // An empty image URL skips the load and leaves the image view as it was.
        if (!item.featureImageUrl.isEmpty()) {
            Glide.with(itemView.getContext()).load(item.featureImageUrl).into((ImageView) itemView.findViewById(R.id.media_card_image));
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With null resource minor and league, playMediaItem falls back to the item's own
                // resource minor and marks non-live items read.
                MediaActivity.playMediaItem(v.getContext(), item, null, null);
            }
        });
    }
}
