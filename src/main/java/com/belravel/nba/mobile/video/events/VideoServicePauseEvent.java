package com.belravel.nba.mobile.video.events;

/**
 * Request to pause playback
 */
public class VideoServicePauseEvent {
    /**
     * No fields; posting this type alone asks for a pause.
     */
    public VideoServicePauseEvent() { }
}
