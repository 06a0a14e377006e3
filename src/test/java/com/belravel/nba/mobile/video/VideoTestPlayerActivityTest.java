/*
 * Tests the video test screen. It plays the URL from EXTRA_URL in a VideoView and shows a progress
 * frame while loading. After completion it shows an image frame that plays again when tapped, and
 * it raises an error dialog when loading times out. Robolectric's ShadowVideoView only records
 * calls, so the test triggers completion by calling the stored listener and moves time on through
 * the main looper.
 */
package com.belravel.nba.mobile.video;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.belravel.nba.mobileapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoTestPlayerActivityTest {
    /**
     * Never fetched: the shadow only records this path.
     */
    static final String URL = "http://127.0.0.1:18080/video/clip.mp4";

    private ActivityController<VideoTestPlayerActivity> start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoTestPlayerActivity.class)
                .putExtra(VideoTestPlayerActivity.EXTRA_URL, URL);
        // setup takes the screen through create, start and resume, and it begins playback.
        return Robolectric.buildActivity(VideoTestPlayerActivity.class, intent).setup();
    }

    @Test
    public void playsTheGivenUrlAndPlaysAgainAfterTheEnd() {
        ActivityController<VideoTestPlayerActivity> controller = start();
        VideoTestPlayerActivity activity = controller.get();
        VideoView videoView = activity.findViewById(R.id.video_player_test_video);
        ShadowVideoView video = shadowOf(videoView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(URL, video.getVideoPath());
        // START means start() was called on the view.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_media_player_activity_test_frame_progress).getVisibility());

        // Passes null as the MediaPlayer, so the screen's completion handling must not use its
        // argument.
        video.getOnCompletionListener().onCompletion(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_media_player_activity_test_frame_image).getVisibility());

        // Moves the shadow out of START so that the later START check proves the tap started
        // playback again.
        videoView.stopPlayback();
        activity.findViewById(R.id.video_media_player_activity_test_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap swaps the image frame for the progress frame.
        assertEquals(View.GONE, activity.findViewById(R.id.video_media_player_activity_test_frame_image).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_media_player_activity_test_frame_progress).getVisibility());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // the completed player is still prepared: the spinner goes without a new onPrepared
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, activity.findViewById(R.id.video_media_player_activity_test_frame_progress).getVisibility());
        // Ends the screen's lifecycle so its timers stop before the next test.
        controller.pause().stop().destroy();
    }

    @Test
    public void loadingTimeoutShowsTheErrorPopup() throws Exception {
        ActivityController<VideoTestPlayerActivity> controller = start();
        // the 60th one-second tick is the timeout: skip the first 59
        ReflectionHelpers.setField(controller.get(), "iterations", 59);
        AlertDialog dialog = null;
        // Polls up to 30 rounds of a 100 ms sleep plus a looper idle, stopping as soon as an alert
        // dialog exists.
        for (int i = 0; i < 30 && dialog == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertEquals("Video Error", shadowOf(dialog).getTitle().toString());
        controller.pause().stop().destroy();
    }
}
