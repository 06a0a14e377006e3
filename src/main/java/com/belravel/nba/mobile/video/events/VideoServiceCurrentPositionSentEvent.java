package com.belravel.nba.mobile.video.events;

/**
 * Carries current playback position data of the current video
 */
public class VideoServiceCurrentPositionSentEvent {
    /**
     * Position as given to the constructor; public and mutable.
     */
    public int currentPosition;

    public VideoServiceCurrentPositionSentEvent(int currentPosition) {
        this.currentPosition = currentPosition;
    }
}
