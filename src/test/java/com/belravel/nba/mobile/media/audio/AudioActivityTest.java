/*
 * Drives AudioActivity under Robolectric with a fake media player registered for one URL. Each
 * test first stores preferences, then launches the screen through launch(), which also records the
 * controller for tearDown. From there the tests check the shown texts, the scrubber's times and
 * milestone analytics, and play and pause. They also cover retrying after a failed prepare, and
 * the first-launch question that hands playback to PodcastService over the RxBus. The last test
 * covers sharing and the share-confirmed analytics. Analytics are read from the static
 * AnalyticsManager session, which earlier tests may already have filled.
 */
package com.belravel.nba.mobile.media.audio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belravel.common.android.analytics.AnalyticsAction;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.model.SocialShareData;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.media.audio.events.PodcastServiceStartEvent;
import com.belravel.nba.mobile.media.data.SerializableMediaItem;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioActivityTest {
    /**
     * Both the item's URL and the fake player's media info are keyed on this string, so they must
     * match exactly.
     */
    static final String URL = "http://127.0.0.1:18080/audio/episode4.mp3";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every launched screen, kept so tearDown can destroy any the test did not close itself.
     */
    private final List<ActivityController<AudioActivity>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        Config.init(app); // as the application does
        // The date assertion expects the item's timestamp shown in UTC, whatever zone the machine
        // runs in.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // A 125400 ms track that prepares with no delay, so the screen's player is ready after one
        // idle of the main looper.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(125400, 0));
    }

    @After
    public void tearDown() throws InterruptedException {
        // the screens stay subscribed to the app's bus until destroyed, and their progress thread polls the
        // service until interrupted: end both with the test
        for (ActivityController<AudioActivity> screen : screens) screen.pause().stop().destroy();
        // The polling threads are instances of a nested class of AudioActivity, so they are found
        // by class-name suffix. Each one is interrupted and joined for up to 2 s, so none is left
        // polling during the next test.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().endsWith("AudioActivity$ProgressUpdateThread")) {
                thread.interrupt();
                thread.join(2000);
            }
        }
    }

    /**
     * Passing false leaves the first-launch question unanswered, so the screen shows it.
     */
    private ActivityController<AudioActivity> launch(boolean questionAnswered) {
        // commit() writes synchronously, so the value is stored before the activity reads it
        // during setup.
        app.getSharedPreferences(AudioActivity.PREFS_FILE_NAME, 0).edit()
                .putBoolean(AudioActivity.PREFERENCE_DIALOG_SHOWN, questionAnswered).commit();
        // The item is built from an empty Node and filled field by field, so no XML parsing is
        // involved.
        MediaItem media = new MediaItem(new Node());
        media.id = "ep4";
        media.title = "Episode 4";
        media.url = URL;
        media.description = "Plain description";
        SerializableMediaItem item = new SerializableMediaItem(media);
        item.timestamp = "2024-03-05T14:30:00Z";
        SocialShareData social = new SocialShareData(new Node());
        social.text = "Listen";
        social.url = "http://127.0.0.1:18080/share/ep4";
        Intent intent = new Intent(app, AudioActivity.class)
                .putExtra(AudioActivity.EXTRA_ITEM, item)
                .putExtra(AudioActivity.EXTRA_SOCIAL_DATA, social);
        // setup() runs create, start, post-create and resume, leaving the screen visible and
        // resumed.
        ActivityController<AudioActivity> controller = Robolectric.buildActivity(AudioActivity.class, intent).setup();
        screens.add(controller);
        // Runs the work the screen posted while starting, such as the player's prepare callback.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * The session is static and shared between tests, so callers check for containment or look
     * only at the last entries, never at the whole list.
     */
    private static List<String> actions() {
        List<String> names = new ArrayList<>();
        for (AnalyticsAction a : AnalyticsManager.currentSession.getRecordedActions()) names.add(a.action);
        return names;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void playsHereWithTheItemsTextsTimesAndMilestones() {
        // With background play off, the screen plays through its own player rather than the
        // service.
        app.getSharedPreferences(AudioActivity.PREFS_FILE_NAME, 0).edit().putBoolean(AudioActivity.PREFERENCE_BACKGROUND_PLAY, false).commit();
        ActivityController<AudioActivity> screen = launch(true);
        AudioActivity activity = screen.get();
        assertEquals("Episode 4", text(activity, R.id.audio_title));
        // The timestamp's 14:30 UTC shows in 12-hour form, without AM or PM.
        assertEquals("MARCH 5, 2024 2:30", text(activity, R.id.audio_date));
        assertEquals("Plain description", text(activity, R.id.audio_description_textview));
        assertEquals(View.GONE, activity.findViewById(R.id.audio_description_html).getVisibility());
        assertTrue(actions().contains("POD_IMP"));

        // 125.4 s at the middle of the scrubber: 62 s gone, 63 s left; the lowest milestone crossed is sent
        SeekBar scrubber = activity.findViewById(R.id.audio_scrubber);
        activity.onStartTrackingTouch(scrubber); // a drag: the 500 ms polling thread leaves the scrubber alone
        // Progress appears to run to 10000: 3000 crosses the 25% mark, 5000 the 50% mark, 5500
        // none, and 9000 the 75% mark. So the last three actions are exactly those three, in
        // order.
        scrubber.setProgress(3000);
        scrubber.setProgress(5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("01:02", text(activity, R.id.audio_time_elapsed));
        assertEquals("-01:03", text(activity, R.id.audio_time_remaining));
        scrubber.setProgress(5500);
        scrubber.setProgress(9000);
        List<String> actions = actions();
        assertEquals(List.of("POD_25", "POD_50", "POD_75"), actions.subList(actions.size() - 3, actions.size()));

        View play = activity.findViewById(R.id.audio_button_play);
        // The content description names the action the button will take next: after a pause it
        // reads "Play".
        play.performClick();
        assertEquals("Play", play.getContentDescription());
        play.performClick();
        assertEquals("Pause", play.getContentDescription());

        // leaving the screen and coming back goes on from where playback is
        MediaPlayer player = ReflectionHelpers.getField(activity, "player");
        // Five seconds of looper time let the fake player advance, so the saved position is above
        // zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        screen.pause();
        // The position is read after pause(), so the test can check that resume() continues from
        // the same point.
        int left = player.getCurrentPosition();
        screen.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(left > 0);
        assertEquals(left, player.getCurrentPosition());
    }

    @Test
    public void aTapOnPlayAfterAFailedPrepareLoadsTheStreamAgain() {
        app.getSharedPreferences(AudioActivity.PREFS_FILE_NAME, 0).edit().putBoolean(AudioActivity.PREFERENCE_BACKGROUND_PLAY, false).commit();
        // A preparation delay of -1 registers media that never finishes preparing, so the first
        // load stays unprepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(125400, -1)); // never prepared
        AudioActivity activity = launch(true).get();
        MediaPlayer player = ReflectionHelpers.getField(activity, "player");
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a device's player
        // Reports an IO error to the screen's error listener, as a failed stream would.
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        // Re-registers the URL with no delay, so the reload that the tap triggers prepares at
        // once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(125400, 0));
        activity.findViewById(R.id.audio_button_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
    }

    @Test
    public void firstLaunchAsksAndTheBackgroundAnswerStartsThePodcastService() throws InterruptedException {
        // The question is shown because the dialog-shown preference was stored as false.
        ActivityController<AudioActivity> screen = launch(false);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button is the background-play answer. It must store both preferences and
        // start the service with the item.
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.getSharedPreferences(AudioActivity.PREFS_FILE_NAME, 0).getBoolean(AudioActivity.PREFERENCE_BACKGROUND_PLAY, false));
        assertTrue(app.getSharedPreferences(AudioActivity.PREFS_FILE_NAME, 0).getBoolean(AudioActivity.PREFERENCE_DIALOG_SHOWN, false));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PodcastService.class.getName(), started.getComponent().getClassName());
        assertEquals("Episode 4", ((SerializableMediaItem) started.getSerializableExtra(PodcastService.PODCAST_MEDIA_ITEM)).title);
        // The service reads its stream from this static field, so the screen must set it before
        // starting the service.
        assertEquals(URL, PodcastService.url);

        // the service plays and the screen polls it; closing the screen ends the polling
        RxBus.getInstance().post(new PodcastServiceStartEvent(true));
        Thread polling = ReflectionHelpers.getField(screen.get(), "updateThread");
        // Taken out of the list because the screen is destroyed here, so tearDown does not destroy
        // it a second time.
        screens.remove(screen);
        screen.pause().stop().destroy();
        polling.join(2000);
        assertFalse(polling.isAlive());
    }

    @Test
    public void sharesTextAndLinkAndCountsAConfirmedShare() {
        app.getSharedPreferences(AudioActivity.PREFS_FILE_NAME, 0).edit().putBoolean(AudioActivity.PREFERENCE_BACKGROUND_PLAY, false).commit();
        AudioActivity activity = launch(true).get();
        // The title-bar icon shares: it starts a chooser that wraps the actual ACTION_SEND intent.
        activity.findViewById(R.id.view_button_titlebar_icon).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the social text and the social link, joined by a newline.
        assertEquals("Listen\nhttp://127.0.0.1:18080/share/ep4", send.getStringExtra(Intent.EXTRA_TEXT));

        activity.onActivityResult(100, Activity.RESULT_OK, null); // the share composer confirms
        List<AnalyticsAction> recorded = AnalyticsManager.currentSession.getRecordedActions();
        // Request code 100 with RESULT_OK is the result the screen counts as a share, recorded as
        // the latest analytics action.
        assertEquals("TWEET_SUBMIT", recorded.get(recorded.size() - 1).value);
    }
}
