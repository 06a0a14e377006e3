/*
 * Defines the inline audio player's surface as feed holders use it: query what is playing, inflate
 * its controller, start an item with init or re-attach with maintainVHInlinePlayingState, stop
 * playback, and forget a detached card's controller.
 */
package com.belravel.nba.mobile.home.recycler.inlineaudioplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belravel.common.android.model.MediaItem;

/**
 * The inline audio player as the feed's holders use it (MiscDataProvider.getInlineAudioManager()).
 */
public interface InlineAudioManager {
    boolean isPlaying();

    String getPlayingMediaItemId();

    View inflateAudioControllerView(LayoutInflater inflater, ViewGroup parent);

    InlineAudioPlayer init(Context context, MediaItem item);

    InlineAudioPlayer maintainVHInlinePlayingState(Context context, MediaItem item);

    void stopCurrentAudioPlayBackIfExists();

    void handleViewHolderDetachedAction(String mediaItemId);
}
