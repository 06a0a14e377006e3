package com.belravel.nba.mobile.media;

/** Posted on the "VIDEO_Q_BUS" bus when the user turns autoplay on or off. */
public class AutoplaySwitchChangeEvent {
    public final boolean autoplay;

    public AutoplaySwitchChangeEvent(boolean autoplay) {
        this.autoplay = autoplay;
    }
}
