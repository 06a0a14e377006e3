package com.belravel.nba.mobile.media.audio.events;

/**
 * The user let go of the scrubber; the podcast seeks to the given position
 */
public class PodcastServiceSeekbarTouchEndEvent {
    /**
     * Seek target in milliseconds.
     */
    public int seekPosition;

    public PodcastServiceSeekbarTouchEndEvent(int seekPosition) {
        this.seekPosition = seekPosition;
    }
}
