/*
 * Binds a media card's item into a recycled view: it sets the text, images, labels, badges and
 * share or bookmark button, then wires the click paths. A tap starts either inline video, inline
 * audio or the generic open action, and the inline paths rebuild the shared container each time.
 * Inline video pageviews are tracked in the app-wide NBAMobileApplication.inlineVideosViewed map,
 * which links a media item id to its analytics key. A pageview starts on the first inline play of
 * an item and ends when that holder detaches, unless the full-screen toggle switched this off. Two
 * preference files store the one-time choice about background audio.
 */
package com.belravel.nba.mobile.home.recycler.mediaviewholders

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.belravel.common.android.analytics.AdobeManager
import com.belravel.common.android.analytics.AnalyticsManager
import com.belravel.common.android.model.MediaItem
import com.belravel.common.android.ui.ProgressSpinner
import com.belravel.common.android.ui.UiUtils
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.common.android.ui.toTitleCase
import com.belravel.common.android.util.DLog
import com.belravel.common.android.util.Popup
import com.belravel.nba.mobile.application.NBAMobileApplication
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.cards.ui.RoundedCardImageView
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nba.mobile.home.recycler.IsItemReadTask
import com.belravel.nba.mobile.home.recycler.MiscDataProvider
import com.belravel.nba.mobile.home.recycler.inlineaudioplayer.InlineAudioPlayer
import com.belravel.nba.mobile.home.recycler.inlinevideoplayer.ImaInlineVideoPlayer
import com.belravel.nba.mobile.media.MediaActivity
import com.belravel.nba.mobile.media.MediaIconFactory
import com.belravel.nba.mobile.media.cache.SavedMediaCache
import com.belravel.nba.mobile.ui.YCShareButtonView
import com.belravel.nba.mobile.util.config.Config
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver
import com.belravel.nba.mobile.video.ima.ImaVideoPlayerActivity
import com.belravel.nba.mobile.video.ima.ImaVideoView
import com.belravel.nba.mobileapp.R
import java.util.Locale

/**
 * Contains all media views and logic as well as the media type logic for each Card Media item
 */
open class BaseMediaViewHolder(itemView: View, protected val provider: MiscDataProvider?) : BaseViewHolder(itemView) {

    /**
     * Every lookup is nullable because findViewById returns null when the inflated layout lacks
     * that id, so one holder class serves layouts that contain only some of these views; bind
     * guards each one before use.
     */
    protected val mediaTitle = itemView.findViewById<TextView?>(R.id.card_media_title)
    protected val mediaImage = itemView.findViewById<ImageView?>(R.id.card_media_image)
    protected val mediaAuthor = itemView.findViewById<TextView?>(R.id.card_media_author)
    protected val mediaDuration = itemView.findViewById<TextView?>(R.id.card_media_duration)
    protected val mediaOverlayIcon = itemView.findViewById<ImageView?>(R.id.card_media_overlay_icon)
    protected val mediaSponsorImage = itemView.findViewById<ImageView?>(R.id.card_media_sponsor_logo)
    protected val mediaFullScreenVideoToggle = itemView.findViewById<ImageView?>(R.id.card_media_full_screen_toggle)
    protected val mediaLabel = itemView.findViewById<TextView?>(R.id.card_media_label)
    protected val mediaTitleContainer = itemView.findViewById<ViewGroup?>(R.id.card_media_title_container)
    protected val shareButton = itemView.findViewById<YCShareButtonView?>(R.id.card_media_share_button)

    protected val mediaDate = itemView.findViewById<TextView?>(R.id.card_media_date)
    protected val mediaReadOverlay = itemView.findViewById<View?>(R.id.card_media_read_overlay)
    /**
     * Inline playback needs this container, progressSpinner and spinnerContainer all to be
     * non-null; if any is missing, the inline click actions and audio-state restore do nothing.
     */
    val inlineMediaViewContainer = itemView.findViewById<ViewGroup?>(R.id.card_media_inline_video_player_container)
    val progressSpinner: ProgressSpinner? = itemView.findViewById(R.id.video_spinner)
    val spinnerContainer: ViewGroup? = itemView.findViewById(R.id.video_spinner_frame)
    protected val roundedCardImageView = itemView.findViewById<RoundedCardImageView?>(R.id.card_media_rounded_image_container)
    protected val mediaLiveIndicator = itemView.findViewById<ImageView?>(R.id.card_media_live_indicator)
    protected val mediaDescription = itemView.findViewById<TextView?>(R.id.card_media_desc)
    protected val mediaTitleDivider = itemView.findViewById<View?>(R.id.card_media_title_divider)

    // Inline view logic
    var mMediaItemId = ""
    /**
     * Key returned by AnalyticsManager.startPageView on the first inline video play of this item;
     * the same value is also stored in the app-wide inlineVideosViewed map under mMediaItemId.
     */
    lateinit var inlineAnalyticsKey: String
    /**
     * Assigned during bind, after the card click listener is created; the listener reads it only
     * when tapped, so the later assignment is in place by then.
     */
    lateinit var inlineVideoAction: View.OnClickListener
    lateinit var inlineAudioAction: View.OnClickListener
    /**
     * Must be assigned before bind runs whenever this holder can restore or start inline playback;
     * reading an unassigned lateinit throws UninitializedPropertyAccessException.
     */
    lateinit var inlineMediaPlaybackPreAction: () -> Unit
    lateinit var inlineMediaPlaybackPauseAction: () -> Unit
    /**
     * When false, the next onDetachedFromWindow keeps this item's inline pageview open; that
     * method resets it to true at its end, so a false value lasts for a single detach.
     */
    var shouldEndPageView = true

    /**
     * Set to true by bind when the alternative live indicator image is shown; bind never sets it
     * back to false.
     */
    var liveIndicatorEnabled: Boolean = false
    /**
     * Set to true by bind when the duration text is shown for a video or audio item with a
     * non-zero length.
     */
    var durationTextEnabled: Boolean = false
    /**
     * Chooses title-case labels, such as the live text and the type label, over the upper-case
     * forms; bind reads it but never sets it.
     */
    var isMediaLabelTitleCase: Boolean = false

    /**
     * Bind steps run in order: copy analytics ids, fill text and images, apply the show or hide
     * rules, restore any matching inline audio, build the click listeners, set up the share area,
     * fix line heights and then apply styling. If the card has no media item, nothing is bound.
     */
    override fun bind(card : ShadowCard) {
        // A null result skips the whole let block, so every view keeps whatever a previous binding
        // left in it.
        val mediaItem = Card.getMediaItem(card)

        mediaItem?.let {
            // Propagate the card's resource major to the media item
            mediaItem.resourceMajor = cardView.major
            mMediaItemId = mediaItem.id
            // The analytics type minor is built from the card's content type, analytics id,
            // carousel position and the item id, so each carousel slot reports separately.
            overrideAnalyticsTypeMinor(cardView.redesignAnalyticsReporter.buildAnalyticsTypeMinor(card.contentType, card.analyticsId, card.carouselPosition, mediaItem.id))

            if (card.style.showTitleUppercase){
                // Upper-casing uses the device's default locale, so the result can differ by
                // language.
                mediaTitle?.text = mediaItem.title.uppercase(Locale.getDefault())
            }
            else {
                mediaTitle?.text = mediaItem.title
            }

            // Load the image view. Show the placeholder, then show the image if it is found
            mediaImage?.let {
                // Show the default icon. If the real image is found, this will be overwritten. Otherwise it stays
                mediaImage.setImageBitmap(MediaIconFactory.getGenericBitmap(context, mediaItem.type))

                // If the URL is not valid, just leave the default image
                if (mediaItem.fullImageUrl.isNullOrBlank() == false) {
                    // The placeholder bitmap is set first and stays if Glide fails; the URL is
                    // trimmed so stray spaces do not break the load.
                    Glide.with(context).load(mediaItem.fullImageUrl.trim()).into(mediaImage)
                }

                // Clear the image click when an inline player is enabled
                if ((mediaItem.type == MediaItem.Type.AUDIO && card.style.inlineAudioEnabled == true)
                        || (mediaItem.type == MediaItem.Type.VIDEO && card.style.inlineVideoEnabled == true)) {
                    mediaImage.setOnClickListener { }
                }
            }

            //check and hide media read overlay
            mediaReadOverlay?.let { overlay ->
                if ((provider == null || provider.inlineAudioManager.isPlaying() == false) && mediaItem.live_event == false) {
                    // Chooses the id used for the read check: the item id if set, else the group
                    // id. Example: id "" and groupId "g1" give "g1"; both empty gives null, and
                    // the overlay is hidden.
                    var itemId: String? = null

                    if (TextUtils.isEmpty(mediaItem.id)) {
                        if (!(TextUtils.isEmpty(mediaItem.groupId))) {
                            itemId = mediaItem.groupId
                        }
                    } else {
                        itemId = mediaItem.id
                    }

                    if (itemId != null) {
                        // The read check runs as a task on the overlay view. It is skipped while
                        // inline audio plays or for live events, and then the overlay keeps its
                        // previous visibility.
                        val readTask = IsItemReadTask(overlay, context)
                        readTask.execute(itemId)
                    } else
                        overlay.hide()
                }
            }

            // Author text is shown only when the style allows it and the author is non-empty;
            // otherwise it is hidden, so a recycled view never keeps stale text.
            if (mediaAuthor != null) {
                if (card.style.showMediaAuthor && !TextUtils.isEmpty(mediaItem.author)) {
                    mediaAuthor?.text = mediaItem.author
                    mediaAuthor?.show()
                }
                else {
                    mediaAuthor?.hide()
                }
            }

            if (mediaDescription != null) {
                if (card.style.showMediaDescription) {
                    mediaDescription?.text = mediaItem.description
                    mediaDescription?.show()
                } else {
                    mediaDescription?.hide()
                }

                // Carousel and grid cards reserve their full description height so cards in a row
                // line up.
                if (card.cardType == Card.CardType.Carousel || card.cardType == Card.CardType.Grid) {
                    val descTitleMaxLines = mediaDescription!!.maxLines
                    // TextView.getMaxLines returns -1 when the limit was set in pixels rather than
                    // lines; only a line count is copied. Example: maxLines 2 makes a one-line
                    // description still take two lines.
                    if (descTitleMaxLines != -1) {
                        mediaDescription!!.minLines = descTitleMaxLines
                    }
                }
            }


            // Duration appears only for video or audio with durationMillis other than 0; a
            // zero-length video has its duration hidden.
            if (mediaDuration != null) {
                // Show the duration associated with the media
                if ((mediaItem.type == MediaItem.Type.VIDEO || mediaItem.type == MediaItem.Type.AUDIO) && mediaItem.durationMillis != 0L) {
                    mediaDuration?.text = mediaItem.formattedMediaDuration
                    mediaDuration?.show()
                    durationTextEnabled = true
                }

                // Hide duration for non-audio and video types
                else {
                    mediaDuration?.hide()
                }
            }

            // The label text is chosen in this order: an explicit style label, then the live text,
            // then the type label. The live text applies only when USE_LIVE_ASSET_MEDIA_CARDS is
            // off. When it is on, the separate live indicator image below is used instead, so the
            // two live treatments never show together.
            if (mediaLabel != null) {
                // Indicates the type of content the card represents (Article, Video, Photo,
                // Gallery, etc.)
                if (card.style.showMediaTypeLabel) {

                    // Set the label either via the Card.Json object  or via the helper
                    if(card.style.mediaTypeIndicatorLabel.isNullOrBlank() == false){
                        mediaLabel?.text = card.style.mediaTypeIndicatorLabel
                    }
                    else {
                        if (mediaItem.live_now && card.style.liveIndicatorEnabled && !Config.USE_LIVE_ASSET_MEDIA_CARDS) {
                            if(isMediaLabelTitleCase){
                                mediaLabel?.text = context.resources.getString(R.string.card_base_live_lower)
                            }
                            else {
                                mediaLabel?.text = context.resources.getString(R.string.card_base_live_upper)
                            }
                        }
                        else {

                            if(isMediaLabelTitleCase){
                                // The type label is lowercased with the default locale before
                                // toTitleCase, so toTitleCase always receives lower-case input.
                                mediaLabel?.text = MediaItem.Type.toCardLabel(mediaItem.type).lowercase(Locale.getDefault()).toTitleCase()
                            }
                            else {
                                mediaLabel?.text = MediaItem.Type.toCardLabel(mediaItem.type)
                            }
                        }
                    }
                    mediaLabel?.show()
                }
                else {
                    mediaLabel?.hide()
                }
            }

            // This only toggles visibility; the date text itself is not set in this class.
            if (mediaDate != null) {
                // Show the date if applicable
                if (card.style.showDate) {
                    mediaDate?.show()
                }
                else {
                    mediaDate?.hide()
                }
            }

            // Use an alternative Live Indicator when displaying a live asset
            if (mediaLiveIndicator != null) {
                // This is the counterpart of the live label condition: it needs the same live_now
                // and style flag, but USE_LIVE_ASSET_MEDIA_CARDS must be on.
                if (mediaItem.live_now && card.style.liveIndicatorEnabled && Config.USE_LIVE_ASSET_MEDIA_CARDS) {
                    mediaLiveIndicator?.show()
                    liveIndicatorEnabled = true
                }
                else {
                    mediaLiveIndicator?.hide()
                }
            }

            // Video and Audio events will display an overlaid play icon
            mediaOverlayIcon?.let { imageView ->
                // Inflate the default icon depending on the media item type
                when (mediaItem.type) {
                    // Only audio and video get a play-style overlay; any other type hides the
                    // icon, which clears the one a recycled view still had.
                    MediaItem.Type.AUDIO -> {
                        imageView.setImageResource(R.drawable.audio_button_alt)
                        imageView.show()
                    }
                    MediaItem.Type.VIDEO -> {
                        imageView.setImageResource(R.drawable.video_play_button_alt)
                        imageView.show()
                    }
                    else -> imageView.hide()
                }
            }

            // Some CardStyles support sponsor logos. Show the logo if it is in the JSON object
            mediaSponsorImage?.let {
                // A blank sponsor URL after trimming loads nothing, and hides a logo a recycled
                // holder still shows.
                if (card.style.sponsorLogoUrl.trim().isNotEmpty()) {
                    Glide.with(it.context).load(card.style.sponsorLogoUrl.trim()).into(it)
                    it.show()
                } else {
                    it.hide()
                }
            }

            // Restores the audio controller when this holder is rebound for the item that inline
            // audio is already playing, for example after scrolling back to it. Playback continues
            // instead of restarting.
            if (provider != null) {
                // Check if current vh is in embedded audio state and should activate inline audio play back
                if (provider.inlineAudioManager.isPlaying() && mMediaItemId.isNotEmpty() == true &&
                        mMediaItemId == provider.inlineAudioManager.getPlayingMediaItemId() &&
                        inlineMediaViewContainer != null &&
                        progressSpinner != null &&
                        spinnerContainer != null) {

                    // Check for custom pre-play action
                    inlineMediaPlaybackPreAction.invoke()

                    // Maintain state of audio player
                    inlineMediaViewContainer.removeAllViews()
                    // Views are added in this order so that the spinner frame, added last, draws
                    // above the audio controller.
                    inlineMediaViewContainer.addView(provider.inlineAudioManager.inflateAudioControllerView(inflater, inlineMediaViewContainer))
                    inlineMediaViewContainer.addView(spinnerContainer)
                    // Spinner and pause callbacks point at this holder, so the audio manager
                    // drives this card's spinner and its custom pause action.
                    provider.inlineAudioManager.maintainVHInlinePlayingState(context, mediaItem)
                            .setShowSpinnerAction { showSpinner() }
                            .setHideSpinnerAction { hideSpinner() }
                            .setParentActivity(provider.activityRef)
                            .setOnPauseBehavior {
                                // Check for custom pause action
                                inlineMediaPlaybackPauseAction.invoke()
                            }
                            .continueInlineAudioPlayBack()
                }

            }

            // Default click behaviour handling
            val cardClickListener = View.OnClickListener {

                // Inline players handle video and audio when enabled
                if (mediaItem.type == MediaItem.Type.VIDEO && card.style.inlineVideoEnabled == true && inlineMediaViewContainer != null) {
                    // The image view is passed as the clicked view whatever view was actually
                    // tapped.
                    inlineVideoAction.onClick(mediaImage)
                } else if (mediaItem.type == MediaItem.Type.AUDIO && card.style.inlineAudioEnabled == true && inlineMediaViewContainer != null) {
                    inlineAudioAction.onClick(mediaImage)
                } else {
                    handleGenericOnClickAction(mediaItem)
                }
            }

            // The same listener is used for the card, the plain image and the rounded image, so
            // all three behave the same; on the plain image it replaces the empty listener set
            // earlier in bind.
            setCardOnClickAction(cardClickListener)

            // Use the click listener on the image view
            mediaImage?.setOnClickListener(cardClickListener)

            roundedCardImageView?.setOnClickListener(cardClickListener)

            //Initialise in line video / audio click function
            cardView.isInlineVideo = card.style.inlineVideoEnabled

            // Starts inline video in this holder's container. Tapping the item that is already
            // playing does nothing, so playback does not restart.
            inlineVideoAction = View.OnClickListener {
                // If this video is playing, do nothing
                if (ImaInlineVideoPlayer.isPlaying() == true && ImaInlineVideoPlayer.playingMediaItemId.equals(mediaItem.id) == true) {
                    return@OnClickListener
                }

                if (inlineMediaViewContainer != null && progressSpinner != null && spinnerContainer != null) {

                    // Before playback, the item is marked read and any inline audio is stopped, so
                    // only one inline player is active at a time.
                    MediaActivity.markItemAsRead(mediaItem, context)

                    provider?.let { provider ->
                        // Stop the audio player if it is playing
                        provider.inlineAudioManager?.stopCurrentAudioPlayBackIfExists()
                    }

                    // Check for startPageView, only when clicked on video for the first time in feed
                    if(!NBAMobileApplication.inlineVideosViewed.containsKey(mMediaItemId)){
                        // End any inline pageviews still open
                        for ((key, value) in NBAMobileApplication.inlineVideosViewed) {
                            AnalyticsManager.endPageView(NBAMobileApplication.inlineVideosViewed.get(key))
                            DLog.v("INLINE_VIDEO", "Pageview ended")
                        }
                        NBAMobileApplication.inlineVideosViewed.clear()

                        // Register card view click only when starting pageview for inline video
                        AnalyticsManager.registerCardViewClickEvent(cardView.major, cardView.minor, cardView.typeMinor, Config.APP_ID)

                        AnalyticsManager.registerMediaItemClickEvent(
                                mediaItem.resourceMajor,
                                mediaItem.resourceMinor,
                                mediaItem.id,
                                null
                        )

                        // Register Inline Video View with BelraVel Analytics
                        inlineAnalyticsKey = AnalyticsManager.startPageView(
                            context.resources?.getString(R.string.analytics_res_major_inline_video), mMediaItemId, null, null)
                        // Storing the key lets onDetachedFromWindow end this exact pageview later.
                        NBAMobileApplication.inlineVideosViewed.put(mMediaItemId, inlineAnalyticsKey)

                        // Register Inline Video View with Adobe
                        if (AdobeManager.ADOBE_ENABLED) {
                            // Adobe gets a page view only when it is enabled, and it is sent
                            // without the item id.
                            AdobeManager.trackPageView(
                                context.resources?.getString(R.string.analytics_res_major_inline_video), null, null)
                        }
                        DLog.v("INLINE_VIDEO", "Pageview started")
                    }

                    // Optional subclass behaviour
                    inlineMediaPlaybackPreAction.invoke()

                    // The container is emptied first so views from an earlier inline session are
                    // removed before the new video view is added.
                    inlineMediaViewContainer.removeAllViews()
                    val videoView = ImaVideoView(context)

                    // Fill the container with the video view
                    val videoViewParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT).apply {
                        // With MATCH_PARENT on both sides and all four edges aligned, the video
                        // view fills the container.
                        addRule( RelativeLayout.ALIGN_PARENT_RIGHT)
                        addRule( RelativeLayout.ALIGN_PARENT_LEFT)
                        addRule( RelativeLayout.ALIGN_PARENT_TOP )
                        addRule( RelativeLayout.ALIGN_PARENT_BOTTOM)
                    }

                    videoView.layoutParams = videoViewParams
                    inlineMediaViewContainer.addView(videoView)
                    // The order is video, then spinner, then the full-screen toggle, so the later
                    // views draw on top of the video.
                    inlineMediaViewContainer.addView(spinnerContainer)
                    mediaFullScreenVideoToggle?.let { inlineMediaViewContainer.addView(it) }

                    // With no provider or a null activity, no background-audio prompt appears.
                    showBackgroundAudioPopup(provider?.activityRef, mediaItem.type)

                    // The builder connects this holder's spinner and toggle visibility to the
                    // player's callbacks, gives it the view and container, then loads the preroll
                    // configuration and starts playback.
                    ImaInlineVideoPlayer.init(mediaItem, context)
                        .setShowSpinnerBehavior { showSpinner() }
                        .setHideSpinnerBehavior { hideSpinner() }
                        .setHideFullScreenToggleBehavior {
                            mediaFullScreenVideoToggle?.hide()
                        }
                        .setShowFullScreenToggleBehavior {
                            mediaFullScreenVideoToggle?.show()
                        }
                        .setOnPauseBehavior {
                            /* Re-add Media Full Screen Video Toggle View when Play button is pressed */
                            if (mediaFullScreenVideoToggle != null && mediaFullScreenVideoToggle.parent == null) {
                                inlineMediaViewContainer.addView(mediaFullScreenVideoToggle)
                            }
                        }
                        .setVideoView(videoView)
                        .setVideoViewContainer(inlineMediaViewContainer)
                        .initImaController().loadPrerollConfigAndPlay()
                }
            }

            // Starts inline audio in the container. Unlike video, it logs card and item clicks on
            // every new start, not only the first time.
            inlineAudioAction = View.OnClickListener {

                // If this audio is playing, do nothing
                if (InlineAudioPlayer.isPlaying() == true && InlineAudioPlayer.playingMediaItemId.equals(mediaItem.id) == true) {
                    return@OnClickListener
                }

                if (inlineMediaViewContainer != null && progressSpinner != null && spinnerContainer != null) {
                    MediaActivity.markItemAsRead(mediaItem, context)

                    // Stop the video player if it is playing
                    if (ImaInlineVideoPlayer.isPlaying())
                        // A playing inline video is stopped first so audio and video never play
                        // together.
                        ImaInlineVideoPlayer.stopVideoPlayBackAndReleaseResources(false)

                    // Register the card and media item clicks
                    AnalyticsManager.registerCardViewClickEvent(cardView.major, cardView.minor, cardView.typeMinor, Config.APP_ID)
                    AnalyticsManager.registerMediaItemClickEvent(
                            mediaItem.resourceMajor,
                            mediaItem.resourceMinor,
                            mediaItem.id, null
                    )
                    // Optional subclass behaviour
                    inlineMediaPlaybackPreAction.invoke()

                    // The container is emptied even without a provider; in that case it stays
                    // empty and nothing plays.
                    inlineMediaViewContainer.removeAllViews()

                    provider?.let { provider ->
                        showBackgroundAudioPopup(provider.activityRef, mediaItem.type)

                        // Stop the audio player if it is playing
                        provider.inlineAudioManager.stopCurrentAudioPlayBackIfExists()

                        // The controller is added before the spinner frame so the spinner draws on
                        // top.
                        inlineMediaViewContainer.addView(
                                provider.inlineAudioManager.inflateAudioControllerView(inflater, inlineMediaViewContainer)
                        )
                        inlineMediaViewContainer.addView(spinnerContainer)
                        provider.inlineAudioManager.init(context, mediaItem)
                                .setShowSpinnerAction { showSpinner() }
                                .setHideSpinnerAction { hideSpinner() }
                                .setParentActivity(provider.activityRef)
                                .setOnPauseBehavior {
                                    /* Re-add Media Full Screen Video Toggle View when Play Button is pressed */
                                    if (mediaFullScreenVideoToggle != null && mediaFullScreenVideoToggle.parent == null) {
                                        inlineMediaViewContainer.addView(mediaFullScreenVideoToggle)
                                    }
                                }
                                .play()
                    }
                }
            }

            // The full-screen toggle is wired only for video cards with inline video enabled and a
            // toggle view in the layout.
            if (mediaFullScreenVideoToggle != null && mediaItem.type == MediaItem.Type.VIDEO && card.style.inlineVideoEnabled) {
                mediaFullScreenVideoToggle.setOnClickListener {
                    // Clearing the flag lets the detach below stop the inline player but keep the
                    // pageview open, so the full-screen activity continues it; detach then resets
                    // the flag.
                    shouldEndPageView = false

                    // pause inline view and hide from the RVItem
                    onDetachedFromWindow()

                    // Start ima video player activity and connect with activity analytics
                    val intent = Intent(context, ImaVideoPlayerActivity::class.java).apply {
                        // The extras are stored under these literal strings, so any code that
                        // reads them must use the same strings.
                        putExtra("Video player activity extra media item", mediaItem)
                        putExtra("Video player activity extra analytics major res", context.resources.getString(R.string.analytics_res_major_inline_video))
                        putExtra("Video player activity extra analytics minor res", mediaItem.id)
                        putExtra("Is called from Inline Player", true)
                    }

                    // Starts from the holder's context rather than provider.activityRef.
                    context.startActivity(intent)
                }
            }


            // Show the share button only when applicable
            if (card.style.showShareButton) {

                // Media options replace the plain share action when enabled
                if (Config.USE_CARDS_MEDIA_OPTIONS) {

                    // Show an action button to display actionsheet options
                    if (mediaItem.social.isShareable) {

                        // Replace the share icon with a more-options icon
                        shareButton?.setImageResource(R.drawable.icon_more_vertical)
                        shareButton?.setOnClickListener {
                            // The action sheet is opened through the provider; with no provider,
                            // the tap does nothing.
                            this.provider?.showCardMediaActionSheet(mediaItem, card.style)
                        }
                    } else {

                        // Show a bookmark button instead
                        val isSaved = SavedMediaCache.getInstance(context).isMediaItemSaved(mediaItem.id)
                        // The icon reflects the saved state at bind time.
                        shareButton?.setImageResource(if (isSaved) R.drawable.icon_bookmark_fill else R.drawable.icon_bookmark)

                        // Handle the bookmark button logic here
                        shareButton?.setOnClickListener {
                            // Saved state is checked again on each tap, so a change made elsewhere
                            // after binding still gives the right toggle.
                            if (SavedMediaCache.getInstance(context).isMediaItemSaved(mediaItem.id)) {
                                shareButton?.setImageResource(R.drawable.icon_bookmark)
                                SavedMediaCache.getInstance(context).removeMediaItem(mediaItem.id, context)
                            } else {
                                shareButton?.setImageResource(R.drawable.icon_bookmark_fill)
                                SavedMediaCache.getInstance(context).storeSelectedMedia(mediaItem, context)
                            }
                        }
                    }

                    // Show the shareButton view
                    shareButton?.show()
                } else if (mediaItem.social.isShareable) {
                    shareButton?.setImageResource(R.drawable.icon_share)
                    shareButton?.setShareData(mediaItem, mediaItem.resourceMajor, mediaItem.resourceMinor)
                    shareButton?.show()
                } else {
                    shareButton?.hide()
                }
            } else {
                // Hide the button. Some cards don't have one
                shareButton?.hide()
            }

            // Keep carousel and grid titles at their full height
            if (card.cardType == Card.CardType.Carousel || card.cardType == Card.CardType.Grid) {

                // Titles get the same line reservation as descriptions, so carousel and grid cards
                // stay the same height.
                mediaTitle?.let {
                    val titleMinMaxLines = it.maxLines
                    if (titleMinMaxLines != -1) {
                        it.minLines = titleMinMaxLines
                    }
                }
            }

            if(card.style.mediaBoldDateLabel == true){
                // Both branches set a style, so a recycled view never keeps bold text from a
                // previous card.
                mediaDate?.setTypeface(mediaDate?.typeface, Typeface.BOLD)
            }
            else {
                mediaDate?.setTypeface(mediaDate?.typeface, Typeface.NORMAL)
            }

            if(card.style.mediaBoldTypeIndicator == true){
                mediaLabel?.setTypeface(mediaLabel?.typeface, Typeface.BOLD)
            }
            else {
                mediaLabel?.setTypeface(mediaLabel?.typeface, Typeface.NORMAL)
            }

            roundedCardImageView?.let{
                // Show the default icon. If the real image is found, this will be overwritten. Otherwise it stays
                roundedCardImageView.getImageView().setImageBitmap(MediaIconFactory.getGenericBitmap(context, mediaItem.type))

                // If the URL is not valid, just leave the default image
                if (mediaItem.fullImageUrl.isNullOrBlank() == false) {
                    // The same placeholder-then-Glide approach as the plain image, applied to the
                    // rounded container's inner image.
                    Glide.with(context).load(mediaItem.fullImageUrl.trim()).into(roundedCardImageView.getImageView())
                }


                // The style gives the corner radius in dp, and it is converted to pixels before
                // being applied.
                roundedCardImageView.setRadius(
                        UiUtils.dpToPixels(card.style.cardMediaThumbRadius.getRadiusInDp())
                )
            }

            //Apply style on Media Card
            updateStyling(card.style)
        }
    }

    /**
     * The primary colour tints the title, the author and the share button icon together.
     */
    override fun updateCardPrimaryTextColor(color: Int) {
        mediaTitle?.setTextColor(color)
        shareButton?.setColorFilter(color)
        mediaAuthor?.setTextColor(color)
    }

    override fun updateCardSecondaryTextColor(color: Int) {
        mediaDescription?.setTextColor(color)
    }

    override fun updateCardTertiaryTextColor(color: Int) {
        mediaDate?.setTextColor(color)
    }

    override fun updateCardPrimaryTintColor(color: Int) {
        mediaLabel?.setTextColor(color)
    }

    /**
     * GradientDrawable defaults to a top-to-bottom direction, so the title container fades from
     * transparent at the top to black at the bottom.
     */
    fun applyGradient() {

        // Apply the Gradient anchored at the bottom
        val gradient = GradientDrawable()
        gradient.shape = GradientDrawable.RECTANGLE
        gradient.colors = intArrayOf(Color.TRANSPARENT, Color.BLACK)

        mediaTitleContainer?.background = gradient
    }

    /**
     * Sizes are in scaled pixels, because setTextSize without a unit uses sp: 17 for large labels
     * and 14 otherwise.
     */
    fun updateMediaLabels(useLargeLabels: Boolean) {
        if (useLargeLabels) {
            mediaLabel?.textSize = 17f
        } else {
            mediaLabel?.textSize = 14f
        }
    }

    /**
     * A Helper function to determine if background audio should be persisted when viewing inline
     * audio and video controller views
     */
    private fun showBackgroundAudioPopup(activity: Activity?, mediaType: MediaItem.Type) {
        // Each media type uses its own preference file and keys; any type other than audio uses
        // the video set.
        var preferencesFile: String
        var playPrefString: String
        var showPrefString: String
        var popupMessage: String

        if (mediaType == MediaItem.Type.AUDIO) {
            preferencesFile = "Audio Activity preferences file name"
            playPrefString = "Audio Activity preferences play in background"
            showPrefString = "Audio Activity preference dialog shown"
            popupMessage = context.resources.getString(R.string.podcast_background_audio_message)
        } else {
            preferencesFile = "Ima Video Activity preferences file name"
            playPrefString = "Ima Video Activity preferences play in background"
            showPrefString = "Ima Video Activity preference dialog shown"
            popupMessage = context.resources.getString(R.string.video_background_audio_message)
        }

        // Post a dialog if additional user input is needed
        val genericPrefs = context.getSharedPreferences(preferencesFile, Context.MODE_PRIVATE)
        val genericEditor = genericPrefs.edit()

        // With no activity, no dialog can be shown, and no preference is written.
        if(activity != null) {
            // The dialog appears only while the shown flag is false. Both buttons set it to true,
            // so after a choice the dialog is not asked for again for that media type.
            if (genericPrefs.getBoolean(showPrefString, false) == false) {
                Popup.actionPopup(
                        activity, context.resources.getString(R.string.background_audio_title),
                        popupMessage,
                        { // Persist in background
                            genericEditor.putBoolean(playPrefString, true)
                            genericEditor.putBoolean(showPrefString, true)
                            // commit writes the preferences synchronously, so the choice is stored
                            // before the callback returns.
                            genericEditor.commit()
                        },
                        context.resources.getString(R.string.background_audio_affirmative_button),
                        { // Stop playback upon view pause
                            genericEditor.putBoolean(playPrefString, false)
                            genericEditor.putBoolean(showPrefString, true)
                            genericEditor.commit()
                        },
                        context.resources.getString(R.string.background_audio_negative_button),
                )
            }
        }
    }

    /**
     * Used as the show-spinner callback by both inline players.
     */
    internal fun showSpinner() {
        spinnerContainer?.show()
        progressSpinner?.startAnimation()
    }

    internal fun hideSpinner() {
        spinnerContainer?.hide()
        progressSpinner?.stopAnimation()
    }

    /**
     * Generic Click behaviour
     */
    private fun handleGenericOnClickAction(mediaItem: MediaItem) {
        // Logs only the media item click; the card click events are logged only on the inline
        // paths.
        AnalyticsManager.registerMediaItemClickEvent(mediaItem.resourceMajor, mediaItem.resourceMinor, mediaItem.id, null)

        // Stop the video player if it is playing
        if(ImaInlineVideoPlayer.isPlaying())
            // A playing inline video is stopped before another screen opens.
            ImaInlineVideoPlayer.stopVideoPlayBackAndReleaseResources(false)

        if (TextUtils.isEmpty(mediaItem.cardData.clickthroughURL) == false) {
            // A non-empty clickthrough URL wins over opening the media. If the resolver returns
            // null, the tap opens nothing.
            YCUrlResolver.get()?.resolveUrl(mediaItem.cardData.clickthroughURL, context)
        }
        else {
            // Play the selected item's ID with proper resource Minor
            val resourceMinor = if (mediaItem.type == MediaItem.Type.VIDEO) "VOD" else null

            // Video items are played with the resource minor "VOD", and all other types pass null.
            MediaActivity.playMediaItem(context, mediaItem, resourceMinor, null)
        }

        if (mediaItem.live_event == false){
            // The read overlay is shown at once for non-live items, without waiting for the read
            // check on the next bind.
            mediaReadOverlay?.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Stop Video Playback and Release Resources to avoid memory leaks
     */
    override fun onDetachedFromWindow() {
        // Releases this holder's inline state when its view leaves the window, whether from
        // scrolling or from the full-screen toggle.
        super.onDetachedFromWindow()

        // The shared video player is stopped only if it is playing this holder's item, so
        // detaching another card never stops it.
        if(ImaInlineVideoPlayer.isPlaying() && mMediaItemId.isNotEmpty() == true &&
                ImaInlineVideoPlayer.playingMediaItemId.equals(mMediaItemId) == true) {
            ImaInlineVideoPlayer.stopVideoPlayBackAndReleaseResources(false)
        }

        // The audio manager receives this holder's item id and decides on its own what detach
        // means for its playback.
        provider?.inlineAudioManager?.handleViewHolderDetachedAction(mMediaItemId)

        if (inlineMediaViewContainer != null) {
            // The pageview for this item ends only when the flag allows it; the full-screen path
            // sets the flag to false so the pageview stays open.
            if(shouldEndPageView && NBAMobileApplication.inlineVideosViewed != null) {
                // stop pageview when scrolling away from inline video on home screen
                if (NBAMobileApplication.inlineVideosViewed.containsKey(mMediaItemId)) {
                    AnalyticsManager.endPageView(NBAMobileApplication.inlineVideosViewed.get(mMediaItemId))
                    NBAMobileApplication.inlineVideosViewed.remove(mMediaItemId)
                    DLog.v("INLINE_VIDEO", "Pageview ended")
                }
            }
        }

        // reset for next holder binding re-use
        shouldEndPageView = true
        // Resetting the flag here means a full-screen launch affects only this one detach.
        DLog.v("ViewHolder detached, clearing InlineImaVideoPlayer state")
    }
}
