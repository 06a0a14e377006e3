/*
 * Publishes one media session whose metadata and playback state mirror this object's properties.
 * Each property setter rebuilds and pushes the whole metadata or playback state. Transport
 * commands arriving on the session update isPlaying or currentPosition and call the matching
 * optional listener. Title and artist are written under both the standard keys and cast-specific
 * keys. Artwork can be replaced with a bitmap fetched from a URL in the background.
 */
package com.belravel.nba.mobile.video.chromecast

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.graphics.drawable.toBitmap
import com.belravel.nba.mobileapp.R
import java.io.IOException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MediaSessionHelper(c: Context) {
    /**
     * The session is created active and accepts media buttons and transport controls; all its
     * callbacks route into the properties and listeners below.
     */
    val mediaSession = MediaSessionCompat(c, "mama mia").apply {
        isActive = true
        setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
        setCallback(object : MediaSessionCompat.Callback() {
            override fun onStop() {
                stopListener?.invoke()
            }

            override fun onSeekTo(position: Long) {
                // A seek only records the position, which republishes the playback state; no
                // listener is told.
                currentPosition = position
            }

            // Previous and rewind both go to skipBackwardListener, while next and fast-forward
            // both go to skipForwardListener.
            override fun onSkipToPrevious() {
                skipBackwardListener?.invoke()
            }

            override fun onSkipToNext() {
                skipForwardListener?.invoke()
            }

            override fun onPause() {
                // The paused state is pushed to the session before the listener runs, and onPlay
                // does the same with the playing state.
                this@MediaSessionHelper.isPlaying = false
                pauseListener?.invoke()
            }

            override fun onPlay() {
                this@MediaSessionHelper.isPlaying = true
                playListener?.invoke()
            }

            override fun onFastForward() {
                skipForwardListener?.invoke()
            }

            override fun onRewind() {
                skipBackwardListener?.invoke()
            }
        })
    }

    val token get() = mediaSession.sessionToken

    /**
     * Each metadata setter rebuilds everything, so setting title, artist and duration in a row
     * pushes metadata three times.
     */
    var title = "title"
        set(value) {
            field = value
            resetMetaData()
        }

    var artist = "artist"
        set(value) {
            field = value
            resetMetaData()
        }

    var duration = 1000L
        set(value) {
            field = value
            resetMetaData()
        }

    /**
     * The default artwork is the app icon converted to a bitmap.
     */
    var background: Bitmap = c.resources.getDrawable(R.drawable.app_icon, c.theme).toBitmap()
        set(value) {
            field = value
            resetMetaData()
        }

    /**
     * With this default, the first published state is playing at position 0.
     */
    var isPlaying: Boolean = true
        set(value) {
            field = value
            resetPlaybackState()
        }

    var currentPosition: Long = 0L
        set(value) {
            field = value
            resetPlaybackState()
        }

    var stopListener: (() -> Unit)? = null
    var skipForwardListener: (() -> Unit)? = null
    var skipBackwardListener: (() -> Unit)? = null
    var pauseListener: (() -> Unit)? = null
    var playListener: (() -> Unit)? = null

    /**
     * The bitmap is decoded on the IO dispatcher and assigned on Main, so the metadata push runs
     * on the main thread. A failed fetch, or data that is no image, keeps the current artwork.
     */
    fun setBackgroundUrl(url: URL): Job = GlobalScope.launch(Dispatchers.IO) {
        // The returned Job lets a caller cancel a pending fetch; GlobalScope ties the fetch to no
        // lifecycle.
        val bitmap = try { url.openStream().use { BitmapFactory.decodeStream(it) } } catch (e: IOException) { null } ?: return@launch
        withContext(Dispatchers.Main) {
            background = bitmap
        }
    }

    /**
     * This block must stay after all the property declarations, because initializers assign
     * backing fields without running the setters. Nothing is pushed until these calls run, and any
     * field declared below this block would still be unset when they read it.
     */
    init {
        resetMetaData()
        resetPlaybackState()
        mediaSession.isActive = true
    }

    private fun resetMetaData() {

        // A title of "Final" is stored under both METADATA_KEY_TITLE and the cast title key;
        // duration goes only under the cast section-duration key.
        val metaData = MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
            .putString("com.google.android.gms.cast.metadata.TITLE", title)
            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, artist)
            .putString("com.google.android.gms.cast.metadata.ARTIST", artist)
            .putString("com.google.android.gms.cast.metadata.ALBUM_ARTIST", artist)
            .putLong("com.google.android.gms.cast.metadata.SECTION_DURATION", duration)
            .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, background)
            .build()

        mediaSession.setMetadata(metaData)
    }

    private fun resetPlaybackState() {
        // Every published state advertises the same fixed set of actions, plays at rate 1.0 and
        // reports a buffered position of 3000 whatever currentPosition is.
        val playbackState = PlaybackStateCompat.Builder()
            .setActions(
                PlaybackStateCompat.ACTION_STOP or
                        PlaybackStateCompat.ACTION_PAUSE or
                        PlaybackStateCompat.ACTION_PLAY or
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                        PlaybackStateCompat.ACTION_PLAY_PAUSE
            )
            .setState(
                if (isPlaying) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED,
                currentPosition,
                1.0f
            )
            .setBufferedPosition(3000)
            .build()
        mediaSession.setPlaybackState(playbackState)
    }
}
