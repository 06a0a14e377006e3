package com.belravel.nba.mobile.media.audio.events;

/**
 * Carries the current playback position of the podcast
 */
public class PodcastServiceCurrentPositionSentEvent {
    /**
     * Position in milliseconds, as given to the constructor.
     */
    public int currentPosition;

    public PodcastServiceCurrentPositionSentEvent(int currentPosition) {
        this.currentPosition = currentPosition;
    }
}
