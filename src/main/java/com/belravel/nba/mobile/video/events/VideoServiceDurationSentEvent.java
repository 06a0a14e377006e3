package com.belravel.nba.mobile.video.events;

/**
 * Carries current video duration data
 */
public class VideoServiceDurationSentEvent {
    /**
     * Duration as given to the constructor; not checked here.
     */
    public int duration;

    public VideoServiceDurationSentEvent(int duration) {
        this.duration = duration;
    }
}
