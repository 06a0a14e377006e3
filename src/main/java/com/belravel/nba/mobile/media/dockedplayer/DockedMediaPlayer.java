package com.belravel.nba.mobile.media.dockedplayer;

/**
 * The docked (mini) media player. The inline players suspend it before they play.
 */
public class DockedMediaPlayer {

    public static boolean suspended;

    public static void suspendDockedPlayer() {
        suspended = true;
    }
}
