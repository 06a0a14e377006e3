package com.belravel.nba.mobile.media.audio.events;

/**
 * Request to pause the podcast
 */
public class PodcastServicePauseEvent {
    /**
     * No fields; the event's type alone is the message.
     */
    public PodcastServicePauseEvent() { }
}
