/*
 * Drives the background video service through one whole playback against a local MediaHost that
 * serves a silent 3000 ms WAV. The service reads its URL and stream name from static fields. It
 * runs in the foreground with a notification whose title follows play and pause. It answers
 * position and duration requests and play and pause commands posted on the shared RxBus. Its
 * static player and RUNNING flag let the test look inside it, and playing to the end records
 * VOD_100 and stops the service.
 */
package com.belravel.nba.mobile.video;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.belravel.common.android.analytics.AnalyticsAction;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.video.events.VideoServiceCurrentPositionRequestEvent;
import com.belravel.nba.mobile.video.events.VideoServiceCurrentPositionSentEvent;
import com.belravel.nba.mobile.video.events.VideoServiceDurationRequestEvent;
import com.belravel.nba.mobile.video.events.VideoServiceDurationSentEvent;
import com.belravel.nba.mobile.video.events.VideoServicePauseEvent;
import com.belravel.nba.mobile.video.events.VideoServicePlayEvent;
import com.google.android.exoplayer2.Player;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;
import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoServiceTest {
    /**
     * The media server for the test, shut down after each test.
     */
    private MockWebServer host;
    /**
     * Bus listeners added by the test, removed in tearDown because RxBus is one shared instance
     * and its listeners would otherwise outlive the test.
     */
    private final List<Subscription> subscriptions = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        for (Subscription s : subscriptions) s.unsubscribe();
        if (host != null) host.shutdown();
    }

    /**
     * Reads the title the notification shows.
     */
    private static String title(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void playsInTheForegroundAndAnswersTheBusEvents() throws Exception {
        host = MediaHost.start();
        Context app = RuntimeEnvironment.getApplication();
        MediaItem item = new MediaItem(new Node());
        item.id = "42";
        item.title = "Highlights";
        // Both statics must be set before startCommand because the service reads them when it
        // starts; the media lasts 3000 ms.
        VideoService.url = host.url("/media/3000.wav").toString();
        VideoService.streamName = item.title; // as the player screen sets it
        // Starts at position 1000 with type "VIDEO_VOD", and these come back later in the position
        // reply and in the analytics action.
        ServiceController<VideoService> service = Robolectric.buildService(VideoService.class,
                VideoService.getIntentToStartVideoService(app, item, "VIDEO_VOD", 1000)).create().startCommand(0, 1);

        // The service must already be in the foreground after its first start command.
        Notification foreground = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Now Playing: Highlights", title(foreground));
        assertEquals("Stop", foreground.actions[0].title.toString());
        assertTrue(VideoService.RUNNING);

        List<Integer> replies = new ArrayList<>();
        // Both reply types go into one list, and only a position request is sent, so exactly
        // [1000] also proves that no duration reply went out.
        subscriptions.add(RxBus.getInstance().register(VideoServiceCurrentPositionSentEvent.class, e -> replies.add(e.currentPosition)));
        subscriptions.add(RxBus.getInstance().register(VideoServiceDurationSentEvent.class, e -> replies.add(e.duration)));
        RxBus.getInstance().post(new VideoServiceCurrentPositionRequestEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1000), replies);

        // The pause takes effect at once, with no idle, and the notification title switches to
        // "Paused:".
        RxBus.getInstance().post(new VideoServicePauseEvent());
        assertFalse(VideoService.player.getPlayWhenReady());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals("Paused: Highlights", title(shadowOf(notifications).getAllNotifications().get(0)));

        // Play carries a position of 2000: the service seeks there and resumes after the looper
        // runs, and the title goes back to "Now Playing:".
        RxBus.getInstance().post(new VideoServicePlayEvent(2000));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(VideoService.player.getPlayWhenReady());
        assertEquals("Now Playing: Highlights", title(shadowOf(notifications).getAllNotifications().get(0)));

        // paused while it seeks (the screen took playback back): it stays paused once READY again
        RxBus.getInstance().post(new VideoServicePauseEvent());
        // Up to 50 rounds: move the looper clock on 200 ms and sleep 20 ms so the player's loading
        // thread can progress, until READY; the pause sent during the seek must still hold after
        // that.
        for (int i = 0; i < 50 && VideoService.player.getPlaybackState() != Player.STATE_READY; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        assertEquals(Player.STATE_READY, VideoService.player.getPlaybackState());
        assertFalse(VideoService.player.getPlayWhenReady());
        // Resumes from 2000, so about a second of media is left before the end.
        RxBus.getInstance().post(new VideoServicePlayEvent(2000));

        // the media plays to its end: VOD_100 for the item, and the service stops itself
        for (int i = 0; i < 100 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            // Up to 100 rounds of the same clock-and-sleep step, until the service reports that it
            // stopped itself at the end of the media.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        RxBus.getInstance().post(new VideoServiceDurationRequestEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The last action recorded in the current analytics session, written as the action name
        // with the start type and the item ID.
        AnalyticsAction last = AnalyticsManager.currentSession.getRecordedActions().get(AnalyticsManager.currentSession.getRecordedActions().size() - 1);
        assertEquals("VOD_100[VIDEO_VOD/42]", last.toString());
        // Destroying the service must clear the static RUNNING flag.
        service.destroy();
        assertFalse(VideoService.RUNNING);
    }
}
