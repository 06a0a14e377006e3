/*
 * Turns a media list into rows with header rows mixed in. When the last-played layout is on, rows
 * 0 and 2 are headers, row 1 is the last-played item and rows from 3 on are the remaining items;
 * otherwise only row 0 is a header. Row positions are shifted to list indexes by
 * convertRawIdxToListIdx before the parent binds an item. updateData swaps the items and the
 * layout flag together before refreshing, so counts, types and bindings always agree.
 */
package com.belravel.nba.mobile.media.list;

import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.ui.recycler.Bindable;
import com.belravel.nba.mobile.home.recycler.HeaderWithSwitchViewHolder;
import com.belravel.nba.mobile.home.recycler.MediaItemViewFactory;
import com.belravel.nba.mobile.home.recycler.MediaRecyclerViewAdapter;

import java.util.List;

public class AutoPlayMediaRecyclerViewAdapter extends MediaRecyclerViewAdapter {

    /**
     * Chooses between the one-header and two-header layouts; it is set only through updateData.
     */
    private boolean showLastPlayed = false;

    @Override
    public int getItemViewType(int position) {
        if (showLastPlayed) {
            if (position == 0 || position == 2) {
                return MediaItemViewFactory.TYPE_HEADER_WITH_SWITCH;
            } else {
                return MediaItemViewFactory.TYPE_MEDIA_SHORT;
            }
        } else {
            if (position == 0) {
                return MediaItemViewFactory.TYPE_HEADER_WITH_SWITCH;
            } else {
                return MediaItemViewFactory.TYPE_MEDIA_SHORT;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Adds the header rows to the parent's count: a parent count of 5 gives 7 with the
        // last-played layout and 6 without.
        return super.getItemCount() + (showLastPlayed ? 2 : 1);
    }

    public void updateData(List<MediaItem> mediaItems, boolean showLastPlayed) {
        super.setItems(mediaItems);
        this.showLastPlayed = showLastPlayed;
        // A full refresh is needed because toggling the flag shifts the position of every row.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(Bindable<MediaItem> holder, int position) {

        // Logic to show "UP NEXT" and "LAST PLAYED" headers

        if (showLastPlayed) {
            if (position == 0) {
                HeaderWithSwitchViewHolder headerHolder = (HeaderWithSwitchViewHolder) holder;
                headerHolder.bind("LAST PLAYED", null, false);
            } else if (position == 2) {
                HeaderWithSwitchViewHolder headerHolder = (HeaderWithSwitchViewHolder) holder;
                headerHolder.bind("UP NEXT", "AUTOPLAY", true);
            } else {
                super.onBindViewHolder(holder, convertRawIdxToListIdx(position));
            }
        } else {
            if (position == 0) {
                HeaderWithSwitchViewHolder headerHolder = (HeaderWithSwitchViewHolder) holder;
                headerHolder.bind("UP NEXT", "AUTOPLAY", true);
            } else {
                super.onBindViewHolder(holder, convertRawIdxToListIdx(position));
            }
        }
    }

    /**
     * Expects a non-header row, as onBindViewHolder passes. With last-played on, row 1 maps to
     * index 0 and row 3 to index 1; with it off, row 1 maps to index 0.
     */
    public int convertRawIdxToListIdx(int idx) {
        if (showLastPlayed) {
            if (idx == 1) {
                return idx - 1;
            } else {
                return idx - 2;
            }
        } else {
            return idx - 1;
        }
    }

    public boolean didClickLastPlayedVideo(int position) {
        if (showLastPlayed && position == 1) {
            return true;
        } else {
            return false;
        }
    }
}
