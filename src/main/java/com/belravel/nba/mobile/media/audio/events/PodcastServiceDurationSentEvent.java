package com.belravel.nba.mobile.media.audio.events;

/**
 * Carries the duration of the podcast
 */
public class PodcastServiceDurationSentEvent {
    /**
     * Duration in milliseconds, as given to the constructor.
     */
    public int duration;

    public PodcastServiceDurationSentEvent(int duration) {
        this.duration = duration;
    }
}
