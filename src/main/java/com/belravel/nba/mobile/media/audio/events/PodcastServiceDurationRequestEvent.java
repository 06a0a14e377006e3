package com.belravel.nba.mobile.media.audio.events;

/**
 * Request to get the duration of the podcast
 */
public class PodcastServiceDurationRequestEvent {
    /**
     * No fields; the event's type alone is the message.
     */
    public PodcastServiceDurationRequestEvent() { }
}
