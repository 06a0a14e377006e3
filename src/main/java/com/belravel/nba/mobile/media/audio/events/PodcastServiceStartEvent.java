package com.belravel.nba.mobile.media.audio.events;

/**
 * The podcast service has started streaming
 */
public class PodcastServiceStartEvent {
    /**
     * Whether the stream may be seeked.
     */
    public boolean canSeek;

    public PodcastServiceStartEvent(boolean canSeek) {
        this.canSeek = canSeek;
    }
}
