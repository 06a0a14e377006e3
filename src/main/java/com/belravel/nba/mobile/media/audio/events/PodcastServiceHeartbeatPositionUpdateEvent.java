package com.belravel.nba.mobile.media.audio.events;

/**
 * Asks the podcast service to update the audio heartbeat with its current position
 */
public class PodcastServiceHeartbeatPositionUpdateEvent {
    /**
     * No fields; the event's type alone is the message.
     */
    public PodcastServiceHeartbeatPositionUpdateEvent() { }
}
