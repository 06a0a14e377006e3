/*
 * Robolectric tests for the IMA video player screen. Each test runs against a local media host
 * that is started in setUp and shut down in tearDown. Setup also runs Config.init and stores the
 * background-play dialog as already shown, so a launch never stops to ask. The tests launch the
 * activity with an item and analytics extras, then advance the main looper with run(). They read
 * private fields such as videoView, imaController and adComplete through ReflectionHelpers.
 * Together they cover redirects, the saved position, analytics, the preroll frequency rule, error
 * reporting, the hand-off to VideoService and back, and the cast text.
 */
package com.belravel.nba.mobile.video.ima;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belravel.common.android.ads.PrerollConfig;
import com.belravel.common.android.analytics.AnalyticsAction;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.video.MediaHost;
import com.belravel.common.android.util.RxBus;
import com.belravel.nba.mobile.video.events.VideoServicePauseEvent;
import rx.Subscription;
import com.belravel.nba.mobile.video.VideoService;
import com.belravel.nba.mobile.video.chromecast.LocalPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImaVideoPlayerActivityTest {
    /**
     * The shared context for preference files, intents and shadows in every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new host is started for each test, and every item URL is built from it.
     */
    private MockWebServer host;

    @Before
    public void setUp() throws Exception {
        host = MediaHost.start();
        Config.init(app); // as the application does
        // the background question was answered: play here
        app.getSharedPreferences(ImaVideoPlayerActivity.PREFS_FILE_NAME, 0).edit()
                .putBoolean(ImaVideoPlayerActivity.PREFERENCE_DIALOG_SHOWN, true).commit();
    }

    @After
    public void tearDown() throws Exception {
        host.shutdown();
    }

    /**
     * The item's url points at the host's /redirect endpoint with the real path as the query, so
     * playback only reaches the media if the redirect is followed. The "news" channel is what the
     * channel rule in prerollFrequencyRule matches. The key "Recap42" used below is this title
     * followed by this id.
     */
    private MediaItem item(String path, String adTagUrl) {
        MediaItem item = new MediaItem(new Node());
        item.id = "42";
        item.title = "Recap";
        item.url = host.url("/redirect?to=" + path).toString();
        item.mimeType = "audio/wav";
        item.ad_channel = "news";
        item.ad_tag_url = adTagUrl;
        return item;
    }

    /**
     * setup() takes the activity through create, start and resume. The two analytics extras show
     * up in recorded action names as "VIDEO_VOD/42".
     */
    private ActivityController<ImaVideoPlayerActivity> launch(MediaItem item) {
        Intent intent = new Intent(app, ImaVideoPlayerActivity.class)
                .putExtra(ImaVideoPlayerActivity.EXTRA_ITEM, item)
                .putExtra(ImaVideoPlayerActivity.EXTRA_ANALYTICS_MAJOR_RES, "VIDEO_VOD")
                .putExtra(ImaVideoPlayerActivity.EXTRA_ANALYTICS_MINOR_RES, "42");
        return Robolectric.buildActivity(ImaVideoPlayerActivity.class, intent).setup();
    }

    /**
     * Advances the main looper's clock in 200 ms steps and sleeps 20 ms of real time after each,
     * so player and network threads can post their results. The step count rounds up: a 300 ms
     * Duration runs steps at t=0 and t=200, which is 400 ms of looper time.
     */
    private static void run(Duration time) throws InterruptedException {
        for (long t = 0; t < time.toMillis(); t += 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }

    /**
     * Returns the toString of each analytics action recorded in the current session, in recording
     * order, which is why the last element can be asserted.
     */
    private static List<String> actions() {
        List<String> names = new ArrayList<>();
        for (AnalyticsAction a : AnalyticsManager.currentSession.getRecordedActions()) names.add(a.toString());
        return names;
    }

    @Test
    public void followsTheRedirectPlaysFromTheSavedPositionAndFinishesAtTheEnd() throws Exception {
        ImaVideoPlayerActivity.initPreroll(new PrerollConfig()); // interval 0: no preroll
        // A saved position of 1500 ms under the item's key; the screen should seek there before
        // playing.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("Recap42", 1500).commit();
        ActivityController<ImaVideoPlayerActivity> controller = launch(item("/media/2000.wav", null));
        ImaVideoPlayerActivity activity = controller.get();
        ImaVideoView view = ReflectionHelpers.getField(activity, "videoView");
        List<Integer> starts = new ArrayList<>();
        // Records the player position at each onPlay, so the first entry shows where playback
        // started.
        view.addPlayerCallback(new VideoPlayerInterface.PlayerCallback() {
            @Override
            public void onPlay() {
                starts.add(view.getCurrentPosition());
            }
        });
        // Waits at most 50 rounds of 200 ms, stopping early once the activity finishes on its own.
        for (int i = 0; i < 50 && !activity.isFinishing(); i++) run(Duration.ofMillis(200));

        // The analytics item now carries the redirect target rather than the /redirect URL, which
        // shows the redirect was followed.
        assertEquals(host.url("/media/2000.wav").toString(), ((MediaItem) activity.getAnalyticsExtraDataObject()).url);
        // onPlay comes after all the prepare callbacks of the same READY, so the first one sees the screen's seek
        // even when this probe was added before the screen's own (the redirect's answer came after setup)
        assertEquals(1500, (int) starts.get(0));
        assertTrue(activity.isFinishing());
        List<String> actions = actions();
        assertTrue(actions.contains("VOD_BEGIN[VIDEO_VOD/42]"));
        // VOD_100 must be the last recorded action, after VOD_BEGIN.
        assertEquals("VOD_100[VIDEO_VOD/42]", actions.get(actions.size() - 1));
        // The position is read only after the full teardown, so any write made while stopping is
        // included.
        controller.pause().stop().destroy();
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("Recap42", -1)); // watched to the end: next time from the start
    }

    /** Returns whether the preroll was requested for this launch. */
    private boolean prerollRequested(PrerollConfig config, int playsSinceAd) throws Exception {
        ImaVideoPlayerActivity.initPreroll(config);
        // The static counter and the persisted counter both get the same value, so the rule sees
        // playsSinceAd whether or not the config persists the counter.
        ImaVideoPlayerActivity.PLAYS_SINCE_AD = playsSinceAd;
        app.getSharedPreferences(ImaVideoPlayerActivity.PREROLL_CONFIG_PREF_FILE, 0).edit()
                .putInt(ImaVideoPlayerActivity.PREROLL_VIDEO_PLAYS_VALUE, playsSinceAd).commit();
        ActivityController<ImaVideoPlayerActivity> controller = launch(item("/media/2000.wav", "http://127.0.0.1:18080/ads/preroll.xml"));
        ImaController ima = null;
        // Polls until the activity has created its imaController, at most 50 rounds.
        for (int i = 0; i < 50 && ima == null; i++) {
            run(Duration.ofMillis(200));
            ima = ReflectionHelpers.getField(controller.get(), "imaController");
        }
        // A launch that asked for a preroll leaves adFinishedPlaying false; one that skipped the
        // ad has it true already.
        boolean requested = !ima.adFinishedPlaying;
        if (requested) {
            // the ad server gives no answer here: after the timeout the content goes on
            run(Duration.ofMillis(ImaController.AD_LOAD_TIMEOUT_MS + 400));
            assertTrue(ima.adFinishedPlaying);
            // After the timeout the content item has been loaded into ExoPlayer.
            assertTrue(ReflectionHelpers.<ImaVideoView>getField(controller.get(), "videoView").getExoPlayer().getMediaItemCount() > 0);
        }
        // Each call tears its activity down, so successive calls start from a fresh screen.
        controller.pause().stop().destroy();
        return requested;
    }

    @Test
    public void prerollFrequencyRule() throws Exception {
        PrerollConfig everyThird = new PrerollConfig();
        everyThird.default_interval = 3;
        // With interval 3, a count of 3 gives 3 % 3 == 0 and requests an ad, while 4 gives 4 % 3
        // == 1 and does not.
        assertTrue(prerollRequested(everyThird, 3));
        assertFalse(prerollRequested(everyThird, 4));

        // The item's channel interval overrides the default interval of 1.
        PrerollConfig channel = new PrerollConfig();
        channel.default_interval = 1;
        channel.channel_interval = new HashMap<>();
        channel.channel_interval.put("news", 0); // the item's channel never gets a preroll
        assertFalse(prerollRequested(channel, 3));

        // The grace rule combines a persisted counter with an initial grace period of 2 plays.
        PrerollConfig grace = new PrerollConfig();
        grace.default_interval = 3;
        grace.persist_counter = true;
        grace.initial_grace_period = 2;
        assertFalse(prerollRequested(grace, 0)); // within the grace period, although 0 % 3 == 0
        assertTrue(prerollRequested(grace, 2));  // the play that ends the grace period, although 2 % 3 != 0
    }

    @Test
    public void aVideoWithoutTypeOnAHostThatDoesNotAnswerReportsAnError() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from any thread are collected instead of ending the run, so a crash
        // on a player thread fails the assertion below.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        ImaVideoView view = new ImaVideoView(app);
        List<String> errors = new ArrayList<>();
        view.addPlayerCallback(new VideoPlayerInterface.PlayerCallback() {
            @Override
            public void onError() {
                errors.add("error");
            }
        });
        // The URI has no file extension, and nothing answers on port 1 of the loopback address.
        view.setVideoURI(Uri.parse("http://127.0.0.1:1/clip"));
        for (int i = 0; i < 50 && errors.isEmpty(); i++) run(Duration.ofMillis(200));
        // The previous handler is restored before asserting, so a failed assertion does not leave
        // the collector installed.
        Thread.setDefaultUncaughtExceptionHandler(before);
        view.release();
        assertTrue(crashes.toString(), crashes.isEmpty());
        // Exactly one onError call is expected.
        assertEquals(List.of("error"), errors);
    }

    @Test
    public void backgroundChoiceHandsPlaybackToTheServiceAndBackAndTheCastTextOpensTheCastScreen() throws Exception {
        // With background play chosen, leaving the screen hands playback to VideoService.
        app.getSharedPreferences(ImaVideoPlayerActivity.PREFS_FILE_NAME, 0).edit()
                .putBoolean(ImaVideoPlayerActivity.PREFERENCE_BACKGROUND_PLAY, true).commit();
        ImaVideoPlayerActivity.initPreroll(new PrerollConfig());
        // Enables the cast text; it is switched off again before teardown.
        Config.CHROMECAST_ENABLED = true;
        ActivityController<ImaVideoPlayerActivity> controller = launch(item("/media/2000.wav", null));
        ImaVideoPlayerActivity activity = controller.get();
        // leaving before the first seek completes (onPlay of the prepare comes after the screen's seek) starts
        // no service: coming back plays here
        ImaVideoView view = ReflectionHelpers.getField(activity, "videoView");
        // A one-element array lets the anonymous callback change the flag.
        boolean[] left = {false};
        view.addPlayerCallback(new VideoPlayerInterface.PlayerCallback() {
            @Override
            public void onPlay() {
                // Only the first onPlay does anything, and it pauses the screen only while
                // adComplete is still false.
                if (!left[0] && !ReflectionHelpers.<Boolean>getField(activity, "adComplete")) controller.pause();
                left[0] = true;
            }
        });
        for (int i = 0; i < 50 && !left[0]; i++) run(Duration.ofMillis(200));
        assertTrue(left[0]);
        assertEquals(null, shadowOf(app).getNextStartedService());
        controller.resume();
        // Waits for adComplete after coming back, at most 50 rounds.
        for (int i = 0; i < 50 && !ReflectionHelpers.<Boolean>getField(activity, "adComplete"); i++) run(Duration.ofMillis(200));
        assertTrue(ReflectionHelpers.<Boolean>getField(activity, "adComplete"));

        controller.pause(); // leaving the screen: the service takes over at the current position
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(VideoService.class.getName(), start.getComponent().getClassName());
        // The static VideoService.url holds the redirect target, not the /redirect URL.
        assertEquals(host.url("/media/2000.wav").toString(), VideoService.url);
        // The service is built from the intent the activity started, then gets a start command
        // with flags 0 and start id 1.
        ServiceController<VideoService> service = Robolectric.buildService(VideoService.class, start).create().startCommand(0, 1);
        assertTrue(VideoService.RUNNING);

        List<Object> pauses = new ArrayList<>();
        // Collects every VideoServicePauseEvent on the bus during the 400 ms after resuming, then
        // unsubscribes.
        Subscription sub = RxBus.getInstance().register(VideoServicePauseEvent.class, pauses::add);
        controller.resume(); // back: the service reports its position, is paused, and the screen resumes there
        run(Duration.ofMillis(400));
        sub.unsubscribe();
        // the screen's progress thread may also have asked for the position just before: each reply pauses
        assertFalse(pauses.isEmpty());
        assertFalse(ReflectionHelpers.<Boolean>getField(activity, "serviceIsPlaying"));

        // The cast text is the first child of ad_container.
        TextView cast = (TextView) ((ViewGroup) activity.findViewById(com.belravel.lava.R.id.ad_container)).getChildAt(0);
        assertEquals("Cast", cast.getText().toString());
        cast.performClick();
        Intent castScreen = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalPlayerActivity.class.getName(), castScreen.getComponent().getClassName());
        // The extra keys are used exactly as LocalPlayerActivity's callers write them.
        assertEquals("42", ((MediaItem) castScreen.getSerializableExtra("chromecast plyaer activity media item extra")).id);
        assertEquals("VIDEO_VOD", castScreen.getStringExtra("YinzMenuActivity major res param"));
        assertEquals("42", castScreen.getStringExtra("YinzMenuActivity minor res param"));
        Config.CHROMECAST_ENABLED = false;
        service.destroy();
        controller.pause().stop().destroy();
        run(Duration.ofMillis(400));
        // Clears the bus's last sticky event, since the RxBus instance outlives this test.
        RxBus.getInstance().removeLastStickyEvent();
    }
}
