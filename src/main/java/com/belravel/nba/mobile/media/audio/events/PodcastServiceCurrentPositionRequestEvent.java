package com.belravel.nba.mobile.media.audio.events;

/**
 * Request to get the current playback position of the podcast
 */
public class PodcastServiceCurrentPositionRequestEvent {
    /**
     * No fields; the event's type alone is the message.
     */
    public PodcastServiceCurrentPositionRequestEvent() { }
}
