package com.belravel.nba.mobile.video.events;

/**
 * Request to get time duration data for current video
 */
public class VideoServiceDurationRequestEvent {
    /**
     * No fields; the event's type alone is the request.
     */
    public VideoServiceDurationRequestEvent() { }
}
