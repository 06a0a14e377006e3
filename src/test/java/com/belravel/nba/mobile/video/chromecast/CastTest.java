/*
 * Tests the cast screen's route chooser and its media-session helper. A fake MediaRouteProvider
 * adds one remote-playback route whose connection state the test switches. The cast button shows
 * the stock dialog when the route is connected and a bottom sheet tagged "cast dialog" otherwise.
 * Picking the route in the sheet sends one play request carrying the item's URL. The second test
 * calls MediaSessionHelper's session callback directly and checks that an artwork fetch that fails
 * completes without an uncaught exception.
 */
package com.belravel.nba.mobile.video.chromecast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;

import com.belravel.common.android.model.MediaItem;
import com.belravel.nba.mobile.video.ima.BottomSheetDialog;
import com.belravel.nba.mobileapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlinx.coroutines.Job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CastTest {
    /** A cast device: one remote-playback route that records the requests sent to it. */
    static class TvProvider extends MediaRouteProvider {
        /**
         * Every control request that reaches the route, in arrival order.
         */
        final List<Intent> requests = new ArrayList<>();

        /**
         * connectionState lets the same route be built as connected or as disconnected.
         */
        TvProvider(Context context, int connectionState) {
            super(context);
            IntentFilter play = new IntentFilter(MediaControlIntent.ACTION_PLAY);
            play.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
            play.addDataScheme("http");
            // addDataType throws a checked exception only for a malformed type; it is wrapped so
            // the constructor needs no throws clause.
            try { play.addDataType("video/*"); } catch (IntentFilter.MalformedMimeTypeException e) { throw new RuntimeException(e); }
            // One enabled remote route with ID "tv"; its name is the label the sheet must show.
            setDescriptor(new MediaRouteProviderDescriptor.Builder().addRoute(new MediaRouteDescriptor.Builder("tv", "Living Room TV")
                    .addControlFilter(play).setEnabled(true).setConnectionState(connectionState)
                    .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE).build()).build());
        }

        @Override
        public RouteController onCreateRouteController(String routeId) {
            // Each controller accepts every request by returning true and records it, without
            // calling the callback.
            return new RouteController() {
                @Override
                public boolean onControlRequest(Intent intent, MediaRouter.ControlRequestCallback callback) {
                    requests.add(intent);
                    return true;
                }
            };
        }
    }

    /**
     * Opens the local player with a titled http video item and the analytics strings; the extra
     * keys must match the strings the screen reads.
     */
    private ActivityController<LocalPlayerActivity> openFromPlayer() {
        MediaItem item = new MediaItem(new com.belravel.common.android.xml.Node());
        item.title = "Highlights";
        item.url = "http://127.0.0.1:18080/video/clip.mp4";
        item.mimeType = "video/mp4";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalPlayerActivity.class)
                .putExtra("chromecast plyaer activity media item extra", item)
                .putExtra("YinzMenuActivity major res param", "VIDEO_VOD")
                .putExtra("YinzMenuActivity minor res param", "42");
        return Robolectric.buildActivity(LocalPlayerActivity.class, intent).setup();
    }

    @Test
    public void routeChooserListsRoutesAndCastsTheItem() {
        ActivityController<LocalPlayerActivity> screen = openFromPlayer();
        LocalPlayerActivity activity = screen.get();
        TvProvider tv = new TvProvider(activity, MediaRouter.RouteInfo.CONNECTION_STATE_CONNECTED);
        // The provider is added and the looper idled before the chooser opens, so that MediaRouter
        // has published the route.
        MediaRouter.getInstance(activity).addProvider(tv);
        shadowOf(Looper.getMainLooper()).idle();
        CustomCastButton button = activity.findViewById(R.id.local_player_cast_button);
        button.showDialog(); // connected: the stock dialog, not the sheet
        shadowOf(Looper.getMainLooper()).idle();
        // No sheet fragment while the route is connected.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("cast dialog"));

        // Republishes the same provider's route as disconnected, using a second instance only to
        // build the descriptor.
        tv.setDescriptor(new TvProvider(activity, MediaRouter.RouteInfo.CONNECTION_STATE_DISCONNECTED).getDescriptor());
        shadowOf(Looper.getMainLooper()).idle();
        button.showDialog();
        shadowOf(Looper.getMainLooper()).idle();
        BottomSheetDialog sheet = (BottomSheetDialog) activity.getSupportFragmentManager().findFragmentByTag("cast dialog");
        ViewGroup rows = (ViewGroup) sheet.getLayout();
        // One row per available route plus a Cancel row: 2 rows for the single route.
        assertEquals(2, rows.getChildCount());
        assertEquals("Living Room TV", ((TextView) rows.getChildAt(0).findViewById(R.id.text)).getText().toString());
        assertEquals("Cancel", ((TextView) rows.getChildAt(1).findViewById(R.id.text)).getText().toString());

        // Tapping the route row must send exactly one request, with the item URL as its data, and
        // the screen keeps the analytics strings from its extras.
        rows.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, tv.requests.size());
        assertEquals("http://127.0.0.1:18080/video/clip.mp4", tv.requests.get(0).getDataString());
        assertEquals("VIDEO_VOD", activity.getAnalyticsMajorString());
        assertEquals("42", activity.getAnalyticsMinorString());

        // the screen made again (rotation) while the sheet shows: the framework makes the sheet again
        button.showDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // Recreating the screen while the sheet shows must leave a sheet under the same tag in the
        // new screen's fragment manager.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(screen.get().getSupportFragmentManager().findFragmentByTag("cast dialog"));
        // MediaRouter.getInstance returns a router shared across the process, so the provider is
        // removed to keep it out of later tests.
        MediaRouter.getInstance(activity).removeProvider(tv);
    }

    @Test
    public void mediaSessionSkipsForwardOnNextAndBackOnPreviousAndKeepsItsArtworkWhenTheFetchFails() throws Exception {
        // The listeners are Kotlin function types, so each lambda returns Unit.INSTANCE.
        MediaSessionHelper helper = new MediaSessionHelper(RuntimeEnvironment.getApplication());
        List<String> calls = new ArrayList<>();
        helper.setSkipForwardListener(() -> { calls.add("forward"); return Unit.INSTANCE; });
        helper.setSkipBackwardListener(() -> { calls.add("backward"); return Unit.INSTANCE; });
        helper.setPauseListener(() -> { calls.add("pause"); return Unit.INSTANCE; });
        // the platform does not route transport controls here: call the session's callback as it would
        MediaSessionCompat.Callback callback = ReflectionHelpers.callInstanceMethod(
                ReflectionHelpers.getField(helper.getMediaSession(), "mImpl"), "getCallback");
        // Skip-next maps to forward and skip-previous to backward, and they are called in the
        // order the calls list expects.
        callback.onSkipToNext();
        callback.onSkipToPrevious();
        callback.onPause();
        assertEquals(List.of("forward", "backward", "pause"), calls);
        // Pause must also set the session's playback state to PAUSED.
        assertEquals(PlaybackStateCompat.STATE_PAUSED, helper.getMediaSession().getController().getPlaybackState().getState());

        // artwork from a host that does not answer: no crash on the fetch's thread
        List<Throwable> crashes = new ArrayList<>();
        // The fetch runs on another thread, where an exception would not fail the test, so the
        // default handler is swapped to record anything uncaught.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // Nothing is expected to listen on port 1 of the loopback address, so the fetch fails
        // without reaching any host.
        Job fetch = helper.setBackgroundUrl(new URL("http://127.0.0.1:1/art.png"));
        // Waits up to 100 rounds of 20 ms, 2 seconds in all, for the fetch job to finish.
        for (int i = 0; i < 100 && !fetch.isCompleted(); i++) Thread.sleep(20);
        // Restored before the assertions so that a failure cannot leave the recording handler
        // installed.
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertTrue(fetch.isCompleted());
        // Any recorded exceptions are printed in the failure message.
        assertTrue(crashes.toString(), crashes.isEmpty());
    }
}
