package com.belravel.nba.mobile.video.ima;

/**
 * Holds the listener types of the IMA player: ImaController tells them when the preroll and the
 * content have finished.
 */
public class ImaVideoPlayer {
    public interface OnContentCompleteListener {
        void onContentComplete();
    }

    public interface OnAdCompleteListener {
        void onAdComplete();
    }
}
