package com.belravel.nba.mobile.home.recycler;

import android.app.Activity;

import com.belravel.common.android.model.MediaItem;
import com.belravel.nba.mobile.home.cards.CardStyle;
import com.belravel.nba.mobile.home.recycler.inlineaudioplayer.InlineAudioManager;

/**
 * What the feed gives its media card holders: the inline audio player, the host activity and the media
 * options (action sheet).
 */
public interface MiscDataProvider {
    InlineAudioManager getInlineAudioManager();

    Activity getActivityRef();

    void showCardMediaActionSheet(MediaItem mediaItem, CardStyle style);
}
