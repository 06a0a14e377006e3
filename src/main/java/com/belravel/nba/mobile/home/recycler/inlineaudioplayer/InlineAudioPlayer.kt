/*
 * Holds one process-wide inline audio session: the item, its MediaPlayer, the playing flag and the
 * current controller view. A holder calls init to claim the session, sets its spinner, pause and
 * activity hooks, then play; a rebound card calls maintainVHInlinePlayingState and
 * continueInlineAudioPlayBack instead. Player callbacks, the controller button and outside callers
 * all end in stopCurrentAudioPlayBackIfExists, which releases the player and resets state.
 * updateController draws the current state on whichever controller view is attached.
 */
package com.belravel.nba.mobile.home.recycler.inlineaudioplayer

import android.app.Activity
import android.content.Context
import android.media.MediaPlayer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.belravel.common.android.model.MediaItem
import com.belravel.common.android.util.DLog
import com.belravel.nba.mobile.media.dockedplayer.DockedMediaPlayer
import com.belravel.nba.mobileapp.R

/**
 * Plays an audio card's stream inside the card (the audio twin of ImaInlineVideoPlayer). Playback outlives
 * the card's views: a rebound card showing the playing item gets a new controller for it.
 */
object InlineAudioPlayer : InlineAudioManager {

    private const val TAG = "InlineAudioPlayer"
    /**
     * Shared by all holders; the last caller of init or a setter replaces the previous value.
     */
    private var mediaItem: MediaItem? = null
    private var context: Context? = null
    private var player: MediaPlayer? = null
    private var playing = false
    private var controllerView: View? = null
    private var showSpinnerAction: (() -> Unit)? = null
    private var hideSpinnerAction: (() -> Unit)? = null
    private var onPauseAction: (() -> Unit)? = null
    var parentActivity: Activity? = null
        private set

    override fun isPlaying() = playing

    /**
     * Returns null while stopped, even if an item is still set.
     */
    override fun getPlayingMediaItemId(): String? = if (playing) mediaItem?.id else null

    /**
     * Each inflation becomes the one controller that updates target, replacing any earlier view.
     */
    override fun inflateAudioControllerView(inflater: LayoutInflater, parent: ViewGroup): View {
        val view = inflater.inflate(R.layout.inline_audio_controller, parent, false)
        view.findViewById<Button>(R.id.inline_audio_play_pause)?.setOnClickListener { togglePause() }
        controllerView = view
        return view
    }

    /**
     * Stops any current audio and suspends the docked player first, so only one source plays.
     */
    override fun init(context: Context, item: MediaItem): InlineAudioPlayer {
        stopCurrentAudioPlayBackIfExists()
        DockedMediaPlayer.suspendDockedPlayer()
        this.context = context
        mediaItem = item
        return this
    }

    /**
     * Keeps the current item and player; only the context is swapped.
     */
    override fun maintainVHInlinePlayingState(context: Context, item: MediaItem): InlineAudioPlayer {
        this.context = context
        return this
    }

    /**
     * Builder-style setters return this so calls can be chained after init.
     */
    fun setShowSpinnerAction(action: () -> Unit) = apply { showSpinnerAction = action }

    fun setHideSpinnerAction(action: () -> Unit) = apply { hideSpinnerAction = action }

    fun setParentActivity(activity: Activity?) = apply { parentActivity = activity }

    fun setOnPauseBehavior(action: () -> Unit) = apply { onPauseAction = action }

    /**
     * Does nothing unless init set an item.
     */
    fun play() {
        val item = mediaItem ?: return
        showSpinnerAction?.invoke()
        // The flag is set before preparing, so isPlaying reports true while buffering; the button
        // still shows play until the prepared callback, since player.isPlaying is false until
        // start.
        playing = true
        updateController()
        player = MediaPlayer().apply {
            setOnPreparedListener {
                it.start()
                hideSpinnerAction?.invoke()
                updateController()
            }
            setOnCompletionListener { stopCurrentAudioPlayBackIfExists() }
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener.
            setOnErrorListener { _, what, _ ->
                DLog.v(TAG, "error $what")
                stopCurrentAudioPlayBackIfExists()
                true
            }
            try {
                setDataSource(item.url)
                prepareAsync()
            } catch (e: Exception) {
                DLog.e(TAG, e)
                stopCurrentAudioPlayBackIfExists()
            }
        }
    }

    /** Shows the current state on the controller of a card that was bound again. */
    fun continueInlineAudioPlayBack() {
        hideSpinnerAction?.invoke()
        updateController()
    }

    override fun stopCurrentAudioPlayBackIfExists() {
        // Returns early when nothing is prepared and nothing is flagged playing, so the hooks do
        // not fire twice.
        if (player == null && !playing) return
        player?.release()
        player = null
        playing = false
        hideSpinnerAction?.invoke()
        onPauseAction?.invoke()
        updateController()
        // The item is cleared after updateController, so the controller keeps showing the last
        // title.
        mediaItem = null
    }

    override fun handleViewHolderDetachedAction(mediaItemId: String) {
        // Drops the controller only when the detached card shows the current item.
        if (mediaItemId == mediaItem?.id) controllerView = null
    }

    private fun togglePause() {
        // Taps before the player exists do nothing.
        val current = player ?: return
        if (current.isPlaying) {
            current.pause()
            onPauseAction?.invoke()
        } else {
            current.start()
        }
        updateController()
    }

    private fun updateController() {
        val view = controllerView ?: return
        view.findViewById<TextView>(R.id.inline_audio_title)?.text = mediaItem?.title
        // The label follows the player's real state, not the playing flag.
        view.findViewById<Button>(R.id.inline_audio_play_pause)?.setText(
                if (player?.isPlaying == true) R.string.acc_audio_actiivty_pause else R.string.acc_audio_activity_play)
    }
}
