package com.belravel.nba.mobile.video.events;

/**
 * Request to get the current playback time data
 */
public class VideoServiceCurrentPositionRequestEvent {
    /**
     * No fields; the event's type alone is the request.
     */
    public VideoServiceCurrentPositionRequestEvent() { }
}
