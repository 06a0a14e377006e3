/*
 * Runs PodcastService under Robolectric against a fake player registered for one URL.
 * startPodcast() sets the service's static url and streamName, registers the media with a chosen
 * preparation delay, and delivers the start command. Tests then check the foreground notification,
 * and the service's replies to RxBus events for start, duration, pause, seek, position and play.
 * They also cover stopping from the notification during preparation, pausing for a phone call, and
 * stopping both this and VideoService when radio starts. The RxBus is a singleton, so every
 * subscription a test makes is kept and removed in tearDown.
 */
package com.belravel.nba.mobile.media.audio;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.radio.events.RadioServiceStartEvent;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.media.audio.events.PodcastServiceCurrentPositionRequestEvent;
import com.belravel.nba.mobile.media.audio.events.PodcastServiceCurrentPositionSentEvent;
import com.belravel.nba.mobile.media.audio.events.PodcastServiceDurationSentEvent;
import com.belravel.nba.mobile.media.audio.events.PodcastServicePauseEvent;
import com.belravel.nba.mobile.media.audio.events.PodcastServicePlayEvent;
import com.belravel.nba.mobile.media.audio.events.PodcastServiceSeekbarTouchEndEvent;
import com.belravel.nba.mobile.media.audio.events.PodcastServiceStartEvent;
import com.belravel.nba.mobile.media.data.SerializableMediaItem;
import com.belravel.nba.mobile.video.VideoService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PodcastServiceTest {
    static final String URL = "http://127.0.0.1:18080/audio/episode4.mp3";
    /**
     * Subscriptions made on the shared bus. Without tearDown they would keep collecting events in
     * later tests.
     */
    private final List<Subscription> subscriptions = new ArrayList<>();

    @After
    public void tearDown() {
        for (Subscription s : subscriptions) s.unsubscribe();
    }

    /**
     * The preparationMs value is the fake player's preparation delay: 0 prepares during the first
     * idle, while a larger value leaves the stream preparing until the looper clock passes it.
     */
    private ServiceController<PodcastService> startPodcast(int preparationMs) {
        Application app = RuntimeEnvironment.getApplication();
        // A 200000 ms track, the value the duration event must report.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(200000, preparationMs));
        MediaItem item = new MediaItem(new Node());
        item.id = "ep4";
        item.title = "Episode 4";
        item.url = URL;
        PodcastService.url = URL;
        PodcastService.streamName = item.title; // as AudioActivity sets it
        ServiceController<PodcastService> service = Robolectric.buildService(PodcastService.class,
                PodcastService.getIntentToStartPodcastService(app, new SerializableMediaItem(item), "AUDIO", "adobe-4")).create().startCommand(0, 1);
        // Lets the prepare callback run, so with no delay the service is playing when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private static String title(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void streamsWithNotificationAndAnswersTheBusEvents() {
        List<Object> events = new ArrayList<>();
        // The listeners record each event as a string, in arrival order.
        subscriptions.add(RxBus.getInstance().register(PodcastServiceStartEvent.class, e -> events.add("start " + e.canSeek)));
        subscriptions.add(RxBus.getInstance().register(PodcastServiceDurationSentEvent.class, e -> events.add("duration " + e.duration)));
        subscriptions.add(RxBus.getInstance().register(PodcastServiceCurrentPositionSentEvent.class, e -> events.add("position " + e.currentPosition)));
        ServiceController<PodcastService> service = startPodcast(0);
        assertEquals("Now Playing: Episode 4", title(shadowOf(service.get()).getLastForegroundNotification()));
        assertEquals("Stop", shadowOf(service.get()).getLastForegroundNotification().actions[0].title.toString());
        assertTrue(PodcastService.PLAYING && PodcastService.player.isPlaying());
        // Start comes before duration, and no position event has arrived yet.
        assertEquals(List.of("start true", "duration 200000"), events);

        RxBus.getInstance().post(new PodcastServicePauseEvent());
        assertFalse(PodcastService.player.isPlaying());
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Pausing replaces the posted notification's title rather than stopping the service.
        assertEquals("Paused: Episode 4", title(shadowOf(notifications).getAllNotifications().get(0)));

        // A touch end at 60000 ms seeks there. The position request that follows must report that
        // same value.
        RxBus.getInstance().post(new PodcastServiceSeekbarTouchEndEvent(60000));
        shadowOf(Looper.getMainLooper()).idle();
        RxBus.getInstance().post(new PodcastServiceCurrentPositionRequestEvent());
        assertEquals("position 60000", events.get(events.size() - 1));

        // Play restores both the playing state and the "Now Playing" title.
        RxBus.getInstance().post(new PodcastServicePlayEvent());
        assertTrue(PodcastService.player.isPlaying());
        assertEquals("Now Playing: Episode 4", title(shadowOf(notifications).getAllNotifications().get(0)));
        service.destroy();
    }

    @Test
    public void stopInTheNotificationWhileTheStreamPreparesStopsTheService() {
        // A 1000 ms preparation keeps the stream unprepared when the Stop action arrives.
        ServiceController<PodcastService> service = startPodcast(1000);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // Delivers the intent saved in the Stop action's pending intent, exactly as a tap on the
        // notification would.
        service.withIntent(shadowOf(notification.actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
        // the stream gets prepared before the service is destroyed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The stop must take effect once preparation completes, not be lost because it arrived
        // before the player was ready.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    @Test
    public void callPausesAndResumesAndOtherMediaStopsBothServices() throws Exception {
        // Granted so the service can follow the call state that the test sets next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ServiceController<PodcastService> podcast = startPodcast(0);
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // A ringing call pauses the stream, and going back to idle resumes it.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
        assertFalse(PodcastService.player.isPlaying());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "555");
        assertTrue(PodcastService.player.isPlaying());

        VideoService.url = "http://127.0.0.1:18080/media/3000.wav";
        ServiceController<VideoService> video = Robolectric.buildService(VideoService.class,
                VideoService.getIntentToStartVideoService(RuntimeEnvironment.getApplication(), new MediaItem(new Node()), "VIDEO_VOD", 0))
                .create().startCommand(0, 1);
        // Starting radio is announced on the bus, and both the podcast and the video service must
        // stop themselves.
        RxBus.getInstance().post(new RadioServiceStartEvent());
        assertTrue(shadowOf(podcast.get()).isStoppedBySelf());
        assertTrue(shadowOf(video.get()).isStoppedBySelf());
        podcast.destroy();
        video.destroy();
    }
}
