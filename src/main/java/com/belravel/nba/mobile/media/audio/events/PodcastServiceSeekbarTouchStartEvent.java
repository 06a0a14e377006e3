package com.belravel.nba.mobile.media.audio.events;

/**
 * The user started dragging the scrubber
 */
public class PodcastServiceSeekbarTouchStartEvent {
    /**
     * No fields; the event's type alone is the message.
     */
    public PodcastServiceSeekbarTouchStartEvent() { }
}
