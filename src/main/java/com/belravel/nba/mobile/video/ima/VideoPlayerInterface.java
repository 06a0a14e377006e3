package com.belravel.nba.mobile.video.ima;

import android.media.MediaPlayer;
import android.net.Uri;

/**
 * The player API that ImaVideoView offers over ExoPlayer. Java, so Kotlin callers may read
 * isPlaying, currentPosition and duration as properties.
 */
public interface VideoPlayerInterface {
    void play();
    boolean isPlaying();
    void pause();
    void setVideoURI(Uri url, String type);
    void addPlayerCallback(PlayerCallback callback);
    void removePlayerCallback(PlayerCallback callback);
    void removeAllPlayerCallbacks();
    void stopPlayback();
    int getCurrentPosition();
    int getDuration();
    void setVideoPath(String videoUrl);
    void seekTo(int videoPosition);

    /**
     * Player events. Every method does nothing by default, so a listener overrides only the ones it
     * needs.
     */
    interface PlayerCallback {
        default void onPrepared() { }
        default void onPlay() { }
        default void onCompleted() { }
        default void onError() { }
        default void onVideoViewInitialized(MediaPlayer player) { }
    }
}
