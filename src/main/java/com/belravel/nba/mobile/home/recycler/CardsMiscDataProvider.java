/*
 * Supplies the home cards adapter's holders with shared services for one host activity and
 * analytics section. Every holder gets the same inline audio player singleton, so only one card's
 * audio state exists at a time. The media options sheet is built on demand from the item's current
 * saved state and shown through the activity's support fragment manager.
 */
package com.belravel.nba.mobile.home.recycler;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.model.MediaItem;
import com.belravel.integrations.anvato.model.PlaybackUrlData;
import com.belravel.nba.mobile.home.cards.CardStyle;
import com.belravel.nba.mobile.home.recycler.inlineaudioplayer.InlineAudioManager;
import com.belravel.nba.mobile.home.recycler.inlineaudioplayer.InlineAudioPlayer;
import com.belravel.nba.mobile.media.cache.SavedMediaCache;
import com.belravel.nba.mobile.social.ShareLauncher;
import com.belravel.nba.mobile.video.ima.BottomSheetDialog;
import com.belravel.nba.mobileapp.R;

import java.util.Arrays;

/**
 * What the home cards adapter hands its holders: the inline audio player, the host activity, the media
 * options sheet (save/remove, share) and the rows' shared cache.
 */
public class CardsMiscDataProvider implements MiscDataProvider, ViewHolderCacheProvider {

    private final Activity activity;
    private final String analyticsMajor;
    private PlaybackUrlData playbackData;

    public CardsMiscDataProvider(Activity activity, String analyticsMajor) {
        this.activity = activity;
        this.analyticsMajor = analyticsMajor;
    }

    /**
     * Returns the process-wide player object, so all feeds share one inline audio state.
     */
    @Override
    public InlineAudioManager getInlineAudioManager() {
        return InlineAudioPlayer.INSTANCE;
    }

    @Override
    public Activity getActivityRef() {
        return activity;
    }

    @Override
    public PlaybackUrlData getPlaybackData() {
        return playbackData;
    }

    /**
     * The saved flag is read once when the sheet opens, so the save row's icon, label and toggle
     * direction reflect that moment, not later changes.
     */
    @Override
    public void showCardMediaActionSheet(MediaItem item, CardStyle style) {
        SavedMediaCache cache = SavedMediaCache.getInstance(activity);
        boolean saved = cache.isMediaItemSaved(item.id);
        BottomSheetDialog.ListItem save = new BottomSheetDialog.ListItem(activity,
                saved ? R.drawable.icon_bookmark_fill : R.drawable.icon_bookmark,
                saved ? R.string.cards_media_option_unsave : R.string.cards_media_option_save, 0, v -> {
            // Removes or stores based on the captured flag; reopening the sheet is needed to see
            // the new state.
            if (saved) cache.removeMediaItem(item.id, activity);
            else cache.storeSelectedMedia(item, activity);
        });
        BottomSheetDialog.ListItem share = new BottomSheetDialog.ListItem(activity, R.drawable.icon_share_android,
                R.string.acc_titlebar_button_share, 0, v -> {
            // The host must be a YinzActivity here, or the cast throws when share is tapped.
            ShareLauncher launcher = new ShareLauncher((YinzActivity) activity, analyticsMajor, item.id);
            launcher.setShareData(item);
            launcher.systemShare();
        });
        // The host must also be a FragmentActivity; the sheet is shown under the tag "card media
        // options".
        BottomSheetDialog.Companion.build(activity, Arrays.asList(save, share))
                .show(((FragmentActivity) activity).getSupportFragmentManager(), "card media options");
    }
}
