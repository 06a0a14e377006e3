/*
 * Renders a media card from a MediaItem: a generic type icon, then the feature image, title, date,
 * type overlay, live badges, read overlay and share button. Tapping the card records an analytics
 * event, marks the card read and opens the item through MediaActivity. The share button forwards
 * taps to whatever listener the adapter last installed through addOnShareClickListener.
 * ButterKnife finds the views in the inflated card layout.
 */
package com.belravel.nba.mobile.home.recycler;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.bumptech.glide.Glide;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.ui.UiUtils;
import com.belravel.common.android.ui.recycler.Bindable;
import com.belravel.common.android.ui.recycler.ShareButtonClick;
import com.belravel.common.android.util.DLog;
import com.belravel.nba.mobile.media.MediaActivity;
import com.belravel.nba.mobile.media.MediaIconFactory;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

import java.text.DateFormat;

/**
 * Implements ShareButtonClick so the adapter can attach its share listener on each bind.
 */
public class MediaRecyclerViewHolder extends Bindable<MediaItem> implements ShareButtonClick{

    @BindView(R.id.media_card_title)
    TextView titleTextView;

    @BindView(R.id.media_card_date)
    TextView dateTextView;

    @BindView(R.id.media_card_image)
    ImageView imageView;

    @BindView(R.id.media_card_type_overlay)
    ImageView typeOverlay;

    @BindView(R.id.media_card_live_active)
    View liveActiveView;

    @BindView(R.id.media_card_live)
    View liveView;

    @BindView(R.id.media_card_read_overlay)
    View readOverlay;

    @BindView(R.id.card_view_media_share_button)
    ImageView shareButton;

    /**
     * Passed on to MediaActivity.playMediaItem when the card is tapped; it is null when the holder
     * is built with the one-argument constructor.
     */
    private String leagueParam;

    private View cardView;
    /**
     * Installed by the adapter on each bind; until then it is null and share taps are ignored.
     */
    private View.OnClickListener mShareOnClick;

    MediaRecyclerViewHolder(View itemView) {
        this(itemView, null);
    }

    MediaRecyclerViewHolder(View itemView, String leagueParam) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.cardView = itemView;
        this.leagueParam = leagueParam;
    }

    @Override
    @Optional
    public void bind(final MediaItem item) {
        // Items flagged no-media or with no id leave the holder untouched, so a recycled holder
        // keeps whatever the previous bind drew.
        if (!item.typeNoMedia && (item.id!=null && !item.id.isEmpty())) {
            final Context context = cardView.getContext();
            // The generic bitmap for the item type is a placeholder until Glide replaces it with
            // the feature image.
            imageView.setImageBitmap(MediaIconFactory.getGenericBitmap(context, item.type));
            if (!item.live_event) {
                // Read state is looked up only for non-live items and only in apps that pass both
                // Config checks; the task receives the card's read overlay and item.id.
                if (!Config.isAFLApp() && !Config.APP_ID.equalsIgnoreCase("AHL_LV")) {
                    String id = null;
                    if (TextUtils.isEmpty(item.id)) {
                        if (TextUtils.isEmpty(item.groupId)) {
                            // no-op
                        } else {
                            id = item.groupId;
                        }
                    } else {
                        id = item.id;
                    }
					if (id != null) {
                    	new IsItemReadTask(readOverlay, context).execute(id);
					}
                }
                imageView.setImageBitmap(MediaIconFactory.getGenericBitmap(context, item.type));
            }
            if(Config.isNBADLeagueApp()){
                // Posted to the view's message queue, so the three views are resized after this
                // bind has finished rather than during it.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        UiUtils.resizeTo16x9(imageView);
                        UiUtils.resizeTo16x9(readOverlay);
                        UiUtils.resizeTo16x9(typeOverlay);
                    }
                });
            }
            // Cropped mode uses the state drawables and uncropped mode the plain overlays; in
            // uncropped mode news shows no overlay at all.
            if (item.type == MediaItem.Type.PHOTOS) {
                typeOverlay.setImageResource( MediaRecyclerViewAdapter.USE_CROPPED_MEDIA_IMAGES ? R.drawable.item_photo_overlay_state : R.drawable.item_overlay_photo);
                typeOverlay.setContentDescription(context.getString(R.string.acc_card_view_media_type_photo));
                typeOverlay.setVisibility(View.VISIBLE);
            } else if (item.type == MediaItem.Type.VIDEO) {
                typeOverlay.setImageResource( MediaRecyclerViewAdapter.USE_CROPPED_MEDIA_IMAGES ? R.drawable.item_video_overlay_state : R.drawable.item_overlay_video);
                typeOverlay.setContentDescription(context.getString(R.string.acc_card_view_media_type_video));
                typeOverlay.setVisibility(View.VISIBLE);
            } else if (item.type == MediaItem.Type.NEWS) {
                if ( MediaRecyclerViewAdapter.USE_CROPPED_MEDIA_IMAGES ) {
                    typeOverlay.setImageResource(R.drawable.item_news_overlay_state);
                    typeOverlay.setContentDescription(context.getString(R.string.acc_card_view_media_type_news));
                    typeOverlay.setVisibility(View.VISIBLE);
                } else {
                    typeOverlay.setVisibility(View.GONE);
                }
            } else if (item.type == MediaItem.Type.AUDIO) {
                typeOverlay.setImageResource( MediaRecyclerViewAdapter.USE_CROPPED_MEDIA_IMAGES ? R.drawable.item_audio_overlay_state : R.drawable.item_overlay_audio);
                typeOverlay.setContentDescription(context.getString(R.string.acc_card_view_media_type_audio));
                typeOverlay.setVisibility(View.VISIBLE);
            }
            else if (item.type == MediaItem.Type.MULTIPLE) {
                typeOverlay.setImageResource(R.drawable.multimedia_overlay);
                typeOverlay.setContentDescription(context.getString(R.string.acc_card_view_media_type_multi));
                typeOverlay.setVisibility(View.VISIBLE);
            }
            else {
                // Hidden explicitly for other types so a recycled card does not keep the previous
                // item's overlay.
                typeOverlay.setVisibility(View.GONE);
            }

            titleTextView.setText(item.title);

            if (item.dateObject != null) {
                // MEDIUM style in the device's configured locale.
                DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, context.getResources().getConfiguration().locale);
                dateTextView.setText(df.format(item.dateObject));
            }

            // Both badges are reset first because holders are reused; live_now wins over
            // live_event when both are set.
            liveActiveView.setVisibility(View.GONE);
            liveView.setVisibility(View.GONE);
            if (item.live_now) {
                liveActiveView.setVisibility(View.VISIBLE);
            }
            else if (item.live_event) {
                liveView.setVisibility(View.VISIBLE);
            }



            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsManager.registerMediaItemClickEvent(item.getResourceMajor(),
                            item.getResourceMinor(), item.id, null);

                    if(!item.live_event){
                        if(!Config.isAFLApp() && !Config.APP_ID.equalsIgnoreCase("AHL_LV")){
                            // only update read state for non-live items outside the AFL and AHL_LV apps
                            View readOverlay = v.findViewById(R.id.media_card_read_overlay);
                            // Shows the read overlay at once on the tapped card.
                            readOverlay.setVisibility(View.VISIBLE);
                        }
                    }

                    // Uses the context captured at bind time, not the clicked view's context.
                    MediaActivity.playMediaItem(context, item, null, leagueParam);
                }
            });

            // Read state is checked again here, for non-live items only and without the Config app
            // checks.
            if (!item.featureImageUrl.isEmpty()) {
                String id = null;
                if (TextUtils.isEmpty(item.id)) {
                    if (TextUtils.isEmpty(item.groupId)) {
                        // no-op
                    } else {
                        id = item.groupId;
                    }
                } else {
                    id = item.id;
                }
				if (id != null && !item.live_event) {
                	new IsItemReadTask(readOverlay, context).execute(id);
				}
                // Glide loads asynchronously into imageView and replaces the generic placeholder
                // when the image arrives.
                Glide.with(context)
                        .load(item.featureImageUrl)
                        .into(imageView);

                imageView.setVisibility(View.VISIBLE);
            }
            // The share button shows only when the item's social url is non-empty; the adapter's
            // listener is attached either way.
            if(TextUtils.isEmpty(item.getSocial().url)) {
                DLog.v("SHARE", "Share button being set to GONE");
                shareButton.setVisibility(View.GONE);
            }
            else {
                DLog.v("SHARE", "Share button being set to VISIBLE as item.getSocial().url = " + item.getSocial().url);
                shareButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Optional
    @OnClick(R.id.card_view_media_share_button)
    void onClickShareButton(View view) {
        // Forwards to the listener the adapter supplied; @Optional keeps binding from failing when
        // a layout has no share button.
        if(mShareOnClick != null) {
            mShareOnClick.onClick(view);
        }

    }

    @Override
    @Optional
    public void addOnShareClickListener(View.OnClickListener shareClickListener) {
        // Only one listener is kept; each call replaces the last.
        this.mShareOnClick = shareClickListener;
    }
}
