package com.belravel.nba.mobile.media.audio.events;

/**
 * The podcast service has stopped streaming
 */
public class PodcastServiceStopEvent {
    /**
     * No fields; the event's type alone is the message.
     */
    public PodcastServiceStopEvent() { }
}
