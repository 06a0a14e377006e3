package com.belravel.nba.mobile.home.recycler;

import com.belravel.integrations.anvato.model.PlaybackUrlData;

/**
 * Data the feed keeps for its rows across rebinds.
 */
public interface ViewHolderCacheProvider {
    PlaybackUrlData getPlaybackData();
}
