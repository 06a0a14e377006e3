package com.belravel.nba.mobile.video.events;

/**
 * Request to play from a certain time mark
 */
public class VideoServicePlayEvent {
    /**
     * Position to start playback from; no range check here.
     */
    public int currentPosition;

    public VideoServicePlayEvent(int currentPosition) {
        this.currentPosition = currentPosition;
    }
}
