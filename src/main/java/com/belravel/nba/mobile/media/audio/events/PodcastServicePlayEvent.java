package com.belravel.nba.mobile.media.audio.events;

/**
 * Request to play the podcast
 */
public class PodcastServicePlayEvent {
    /**
     * No fields; the event's type alone is the message.
     */
    public PodcastServicePlayEvent() { }
}
