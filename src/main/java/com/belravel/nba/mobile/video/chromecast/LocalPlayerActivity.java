/*
 * Reads the serialized MediaItem from the launching Intent, starts it in the ImaVideoView, and
 * wires the MediaSessionHelper's play, pause, stop and skip buttons to that view. The MediaRouter
 * callback is registered only between onStart and onStop, with active discovery of remote-playback
 * routes. The playback position is saved in onPause and restored in onResume, and the session is
 * released in onDestroy. The analytics strings come from the same Intent's extras.
 */
package com.belravel.nba.mobile.video.chromecast;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.model.MediaItem;
import com.belravel.nba.mobile.video.ima.ImaVideoView;
import com.belravel.nba.mobile.video.ima.VideoPlayerInterface;
import com.belravel.nba.mobileapp.R;

import kotlin.Unit;

/**
 * Plays the media item here, with a media session for the lock screen and the cast button. When a
 * cast route is selected the item is sent to it as a remote-playback request from the current
 * position and local playback pauses; when the route is unselected, local playback goes on.
 */
public class LocalPlayerActivity extends YinzActivity {
    public static final String EXTRA_MEDIA_ITEM = "chromecast plyaer activity media item extra";
    public static final String EXTRA_MAJOR_RES = "YinzMenuActivity major res param";
    public static final String EXTRA_MINOR_RES = "YinzMenuActivity minor res param";
    /**
     * Skip step in milliseconds for the session's forward and backward buttons.
     */
    static final int SKIP_MS = 10000;

    /**
     * Matches only routes that accept remote-playback control requests; the same selector feeds
     * the cast button and the discovery started in onStart.
     */
    private final MediaRouteSelector selector = new MediaRouteSelector.Builder()
            .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK).build();
    private MediaItem mediaItem;
    private ImaVideoView videoView;
    private MediaSessionHelper session;
    private MediaRouter router;
    /**
     * Last local position in ms, saved in onPause; it stays 0 until the first pause, so the first
     * onResume does not seek.
     */
    private int position;

    private final MediaRouter.Callback routerCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteSelected(MediaRouter mediaRouter, MediaRouter.RouteInfo route) {
            // The request carries the item's URL and MIME type plus the current local position, so
            // a route that honours EXTRA_ITEM_CONTENT_POSITION picks up where the viewer was.
            Intent play = new Intent(MediaControlIntent.ACTION_PLAY)
                    .addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)
                    .setDataAndType(Uri.parse(mediaItem.url), mediaItem.mimeType)
                    .putExtra(MediaControlIntent.EXTRA_ITEM_CONTENT_POSITION, (long) videoView.getCurrentPosition());
            // A route that cannot take this request leaves local playback running untouched.
            if (route.supportsControlRequest(play)) {
                videoView.pause();
                session.setPlaying(false);
                route.sendControlRequest(play, null);
            }
        }

        @Override
        public void onRouteUnselected(MediaRouter mediaRouter, MediaRouter.RouteInfo route) {
            // Local playback resumes from where the local player paused; the remote position is
            // not read back.
            videoView.play();
            session.setPlaying(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_player_activity);
        // Everything below reads mediaItem, so the launching Intent must carry EXTRA_MEDIA_ITEM.
        mediaItem = (MediaItem) getIntent().getSerializableExtra(EXTRA_MEDIA_ITEM);
        router = MediaRouter.getInstance(this);
        ((CustomCastButton) findViewById(R.id.local_player_cast_button)).setRouteSelector(selector);

        videoView = findViewById(R.id.local_player_video);
        session = new MediaSessionHelper(this);
        // A null title or author becomes an empty string before it reaches the session.
        session.setTitle(mediaItem.title == null ? "" : mediaItem.title);
        session.setArtist(mediaItem.author == null ? "" : mediaItem.author);
        // The helper's listeners are Kotlin function types that return Unit, so each Java lambda
        // returns Unit.INSTANCE.
        session.setPlayListener(() -> { videoView.play(); return Unit.INSTANCE; });
        session.setPauseListener(() -> { videoView.pause(); return Unit.INSTANCE; });
        session.setStopListener(() -> { finish(); return Unit.INSTANCE; });
        session.setSkipForwardListener(() -> { videoView.seekTo(videoView.getCurrentPosition() + SKIP_MS); return Unit.INSTANCE; });
        // Clamped at zero: at 4000 ms, 4000 - 10000 gives -6000, so the view seeks to 0.
        session.setSkipBackwardListener(() -> { videoView.seekTo(Math.max(0, videoView.getCurrentPosition() - SKIP_MS)); return Unit.INSTANCE; });
        videoView.addPlayerCallback(new VideoPlayerInterface.PlayerCallback() {
            @Override
            public void onPrepared() {
                // The duration is known only once the player is prepared, so the session gets it
                // here and not in onCreate.
                session.setDuration(videoView.getDuration());
            }
        });
        videoView.setVideoURI(Uri.parse(mediaItem.url), mediaItem.mimeType == null ? "" : mediaItem.mimeType);
        videoView.play();
    }

    @Override
    protected void onStart() {
        super.onStart();
        router.addCallback(selector, routerCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the view releases its player when the screen stops; seeking builds it again
        if (position > 0) {
            videoView.seekTo(position);
            videoView.play();
        }
    }

    @Override
    protected void onPause() {
        position = videoView.getCurrentPosition();
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Pairs with the addCallback in onStart, so route discovery runs only while the screen is
        // visible.
        router.removeCallback(routerCallback);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Frees the session created in onCreate; unlike the router callback, it lives for the
        // whole activity and not just while it is visible.
        session.getMediaSession().release();
        super.onDestroy();
    }

    @Override
    public String getAnalyticsMajorString() {
        return getIntent().getStringExtra(EXTRA_MAJOR_RES);
    }

    @Override
    public String getAnalyticsMinorString() {
        return getIntent().getStringExtra(EXTRA_MINOR_RES);
    }

    @Override
    public Object getAnalyticsExtraDataObject() {
        // Attaches the item being played to this screen's analytics data.
        return mediaItem;
    }
}
