/*
 * Maps each MediaItem to a numeric view type and builds the matching view holder, so the adapter's
 * getItemViewType and onCreateViewHolder agree. Both steps first consult hooks registered from
 * outside: type injectors in registration order, and creators keyed by view type. The built-in
 * rules apply when a hook yields -1 or null. One shared instance serves every adapter, so the
 * injector list, the creator map and leagueParam are process-wide state.
 */
package com.belravel.nba.mobile.home.recycler;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.ui.recycler.Bindable;
import com.belravel.common.android.ui.recycler.CustomViewTypeInjector;
import com.belravel.common.android.ui.recycler.ViewHolderCreator;
import com.belravel.nba.mobile.home.recycler.mediaviewholders.MediaListHeaderViewHolder;
import com.belravel.nba.mobile.home.recycler.mediaviewholders.MediaVideoAutoPlayViewHolder;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;

public class MediaItemViewFactory implements ViewHolderFactory<MediaItem> {
    public static final String TAG = "MediaItemViewFactory";

    /**
     * Eagerly created singleton; getInstance always returns this same object.
     */
    private static MediaItemViewFactory INSTANCE = new MediaItemViewFactory();
    /**
     * Passed into each MediaRecyclerViewHolder this factory creates. Any adapter built with a
     * non-null league sets it, so the last such adapter decides the league for all later holders.
     */
    private String leagueParam = null;

    /**
     * Types returned by registered injectors must not collide with these, or two holder kinds
     * would share one type. The built-in getItemViewType only yields 1, 2, 3, 11 and 12, and 10
     * comes from the adapter. Types 2 and 4 to 7 have no case of their own in createViewHolder and
     * get the default card layout.
     */
    public static final int TYPE_INLINE_AD = 1;
    public static final int TYPE_MEDIA = 2;
    public static final int TYPE_NO_MEDIA = 3;
    public static final int TYPE_MEDIA_VIDEO = 4;
    public static final int TYPE_MEDIA_ARTICLE = 5;
    public static final int TYPE_MEDIA_AUDIO = 6;
    public static final int TYPE_MEDIA_PHOTO = 7;
    public static final int TYPE_MEDIA_SHORT = 8;
    public static final int TYPE_HEADER_WITH_SWITCH = 9;
    public static final int TYPE_FIRST_MEDIA = 10;
    public static final int TYPE_MEDIA_VIDEO_AUTOPLAY = 11;
    public static final int TYPE_MEDIA_LIST_HEADER =  12;

    /**
     * Keyed by view type; a put for a type that already has a creator replaces the earlier one.
     */
    private SparseArray<ViewHolderCreator<MediaItem>> mCustomViewHolderCreators = new SparseArray<>();
    private ArrayList<CustomViewTypeInjector<MediaItem>> mCustomViewTypes = new ArrayList<>();

    public static MediaItemViewFactory getInstance() {
        return INSTANCE;
    }

    public void setLeagueParam(String leagueParam) {
        this.leagueParam = leagueParam;
    }

    /**
     * Inflates with the parent's context and without attaching the view to parent, as RecyclerView
     * expects; recyclerView is handed only to custom creators.
     */
    @Override
    public Bindable<MediaItem> createViewHolder(ViewGroup parent, int viewType, RecyclerView recyclerView) {
        Bindable<MediaItem> view = null;
        // A creator may return null, in which case the built-in switch below still builds the
        // holder.
        if (mCustomViewHolderCreators.get(viewType) != null) {
            view = mCustomViewHolderCreators.get(viewType).create(parent, viewType, recyclerView);
        }

        if(view == null) {
            switch (viewType) {
                case TYPE_INLINE_AD: {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_inline_ad, parent, false);
                    view = new InlineAdViewHolder(v);
                    break;
                }
                case TYPE_NO_MEDIA: {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_activity_list_item_no_media, parent, false);
                    view = new MediaRecyclerViewHolder(v, leagueParam);
                    break;
                }
                case TYPE_FIRST_MEDIA: {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_media, parent, false);
                    view = new MediaRecyclerViewHolder(v, leagueParam);
                    break;
                }
                case TYPE_HEADER_WITH_SWITCH: {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_with_switch, parent, false);
                    view = new HeaderWithSwitchViewHolder(v);
                    break;
                }
                case TYPE_MEDIA_LIST_HEADER: {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_list_header_item_with_action, parent, false);
                    view = new MediaListHeaderViewHolder(v);
                    break;
                }
                case TYPE_MEDIA_VIDEO_AUTOPLAY: {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_video_autoplay, parent, false);
                    view = new MediaVideoAutoPlayViewHolder(v);
                    break;
                }
                case TYPE_MEDIA_SHORT: {
                    int cardViewLayout = R.layout.card_view_media_short;
                    // USE_CROPPED_MEDIA_IMAGES is read when the holder is created, so holders
                    // already created keep the layout they were inflated with.
                    if (!MediaRecyclerViewAdapter.USE_CROPPED_MEDIA_IMAGES) {
                        cardViewLayout = R.layout.card_view_media_no_crop_short;
                    }
                    View v = LayoutInflater.from(parent.getContext()).inflate(cardViewLayout, parent, false);
                    view = new MediaRecyclerViewHolder(v, leagueParam);
                    break;

                }
                // Any type without its own case lands here, including injector types that have no
                // registered creator.
                default: {
                    // TYPE_MEDIA, TYPE_MEDIA_VIDEO
                    int cardViewLayout = R.layout.card_view_media;
                    if (!MediaRecyclerViewAdapter.USE_CROPPED_MEDIA_IMAGES) {
                        cardViewLayout = R.layout.card_view_media_no_crop;
                    }
                    View v = LayoutInflater.from(parent.getContext()).inflate(cardViewLayout, parent, false);
                    view = new MediaRecyclerViewHolder(v, leagueParam);
                    break;
                }
            }
        }

        return view;
    }

    @Override
    public int getItemViewType(MediaItem item) {
        // the value returned here MUST be unique -- it is used to decide which ViewHolder is appropriate for the relevant item
        // avoid outputting identical values


        int viewType = -1;
        if (mCustomViewTypes.size() > 0) { // short circuit if there aren't any
            for (CustomViewTypeInjector<MediaItem> injector : mCustomViewTypes) {
                viewType = injector.getViewType(item);
                if (viewType != -1) break; // as soon as one matches, use the view they provided. If nothing's found, it'll fall through to the application switch statement below
            }
        }

        if (viewType == -1) { // no one here will provide the viewtype, so give it some thought ourselves
            // Flags are tested in this order, so an item that is both an inline ad and no-media
            // becomes TYPE_INLINE_AD.
            if (item.isInlineAd) {
                viewType = TYPE_INLINE_AD;
            } else if (item.typeNoMedia) {
                viewType = TYPE_NO_MEDIA;
            } else if(item.isMediaListHeader) {
                viewType = TYPE_MEDIA_LIST_HEADER;
            } else if(item.isMediaAutoplayItem) {
                viewType = TYPE_MEDIA_VIDEO_AUTOPLAY;
            } else {
                viewType = TYPE_MEDIA;
            }
        }
        return viewType;
    }

    @Override
    public void registerCustomViewType(CustomViewTypeInjector<MediaItem> customViewType) {
        // Duplicates are not filtered; an injector added twice is simply asked twice.
        mCustomViewTypes.add(customViewType);
    }

    @Override
    public void putCustomViewHolderCreator(int viewType, ViewHolderCreator<MediaItem> creator) {
        mCustomViewHolderCreators.put(viewType, creator);
    }
}
