/*
 * Drives the live-game player inside GameStatsActivity against the ContentServer and CardsRoutes
 * stubs. Each test grants or withholds fine location, sets the active network, simulates GPS fixes
 * and advances the main looper, then checks the overlays, the video container or the player text.
 * A fix leads to /dma/playback/ requests, counted from the server's request log, and to an auth
 * token that CardsRoutes counts. The text of the AnvatoFragmentKot view shows what is playing.
 * CardsRoutes.GAMES is static, so setUp restores the first game's fields that one test changes.
 */
package com.belravel.nba.mobile.gamestats.fragment;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belravel.integrations.anvato.AnvatoFragmentKot;
import com.belravel.nba.mobile.gamestats.GameStatsActivity;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;
import com.belravel.stubs.CardsRoutes;
import com.belravel.stubs.ContentServer;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LivePlayerFragmentTest {
    /**
     * Latitude/longitude pairs. The Tampa fix finds game g1 with dma 539, while the Pittsburgh fix
     * finds no media for it.
     */
    public static final double[] TAMPA = {27.95, -82.46}, PITTSBURGH = {40.44, -79.99};

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
        CardsRoutes.register();
    }

    @Before
    public void setUp() {
        Config.init(RuntimeEnvironment.getApplication());
        // Android creates the manifest's providers at start, Robolectric on first use
        Robolectric.setupContentProvider(PicassoProvider.class);
        // GAMES outlives each test; the cellular test overwrites these two fields, so they are
        // reset every time.
        CardsRoutes.GAMES[0][4] = "REGULAR";
        CardsRoutes.GAMES[0][5] = "FOX";
    }

    /** Grants fine location (or not), turns GPS on and opens the game's stats screen. */
    static GameStatsActivity open(String gameId, boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        grantLocation(granted);
        Intent intent = new Intent(app, GameStatsActivity.class).putExtra(GameStatsActivity.EXTRA_GAME_ID, gameId);
        GameStatsActivity activity = Robolectric.buildActivity(GameStatsActivity.class, intent).setup().get();
        // The result of waitFor is ignored, so open returns even if the container never becomes
        // visible.
        waitFor(() -> activity.findViewById(R.id.video_container).getVisibility() == View.VISIBLE);
        return activity;
    }

    public static void grantLocation(boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        // GPS is enabled either way, so the only difference between the two cases is the
        // permission.
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    public static void locate(double[] latLon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latLon[0]);
        location.setLongitude(latLon[1]);
        location.setTime(System.currentTimeMillis());
        // Stamped with the current wall and elapsed-realtime clocks so the fix is as fresh as the
        // moment it is delivered.
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    public static void onNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes a connected network of the given type the active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    static boolean waitFor(BooleanSupplier condition) {
        // Polls up to 100 times, idling the main looper and then sleeping 50 ms, for about 5 s. It
        // returns false on timeout or interrupt instead of failing, so callers wrap it in
        // assertTrue.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    static long playbackRequests() {
        // Counts every playback request the stub has logged so far, including those from earlier
        // fixes.
        return ContentServer.requests().stream().filter(r -> r.startsWith("/dma/playback/")).count();
    }

    public static String playerText(FragmentActivity activity) {
        Fragment player = activity.getSupportFragmentManager().findFragmentById(R.id.anvato_player_fragment);
        // Null when the fragment is missing, is another type or has no view; otherwise its view is
        // read as a TextView.
        return player instanceof AnvatoFragmentKot && player.getView() != null ? ((TextView) player.getView()).getText().toString() : null;
    }

    @Test
    public void playsTheCurrentGameForTheDmaOfTheFixAndOpensTheCta() {
        GameStatsActivity activity = open("g1", true);
        locate(TAMPA);
        assertTrue(waitFor(() -> playerText(activity) != null));
        // The text names the media for g1 and the dma 539 that the Tampa fix resolved to.
        assertTrue(playerText(activity), playerText(activity).startsWith("mcp mcp-g1-539 | Buccaneers at Steelers | dma 539"));

        // the next fix runs the chain again with the stored auth token
        int issued = CardsRoutes.authTokensIssued;
        long playbacks = playbackRequests();
        // The counts are taken first. The clock then moves 16 s before a nearby fix, so more
        // playback requests with an unchanged token count mean the stored token was reused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        locate(new double[]{27.97, -82.48});
        assertTrue(waitFor(() -> playbackRequests() > playbacks));
        assertEquals(issued, CardsRoutes.authTokensIssued);

        View cta = activity.findViewById(R.id.cta);
        assertEquals(View.VISIBLE, cta.getVisibility());
        cta.performClick();
        // The call-to-action opens the game's ticket page on the stub host.
        assertEquals("http://127.0.0.1:18080/tickets/g1", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutLocationTheOverlayShowsAndNothingPlays() {
        GameStatsActivity activity = open("g1", false);
        TextView overlay = activity.findViewById(R.id.location_overlay);
        assertTrue(waitFor(() -> overlay.getText().length() > 0));
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("Turn on location to watch the game", overlay.getText().toString());
        // Without the permission the overlay text is shown and no player is attached.
        assertNull(playerText(activity));
    }

    @Test
    public void noMediaObjectForTheCurrentGameHidesTheVideoArea() {
        GameStatsActivity activity = open("g1", true);
        locate(PITTSBURGH);
        // The Pittsburgh fix finds no media for g1, so the whole video area goes GONE.
        assertTrue(waitFor(() -> activity.findViewById(R.id.video_container).getVisibility() == View.GONE));
        assertNull(playerText(activity));

        // a later fix that finds the game shows the area and plays it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        locate(TAMPA);
        assertTrue(waitFor(() -> playerText(activity) != null));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_container).getVisibility());
    }

    @Test
    public void aRecreatedViewListensForLocationAgain() {
        GameStatsActivity activity = open("g1", true);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.game_stats_live_player);
        // Detaching and re-attaching destroys and recreates the fragment's view. The fix after
        // that must still reach the new view.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertTrue(waitFor(() -> fragment.getView().findViewById(R.id.video_container).getVisibility() == View.VISIBLE));
        locate(TAMPA);
        assertTrue(waitFor(() -> playerText(activity) != null));
    }

    @Test
    public void cellularOnlyGamePlaysOnMobileDataOnly() {
        CardsRoutes.GAMES[0][4] = "CELLULAR";
        CardsRoutes.GAMES[0][5] = "MOBILE";
        onNetwork(ConnectivityManager.TYPE_WIFI);
        GameStatsActivity wifi = open("g1", true);
        locate(TAMPA);
        // On Wi-Fi the cellular-only game shows the cellular overlay and plays nothing.
        assertTrue(waitFor(() -> wifi.findViewById(R.id.cellular_overlay).getVisibility() == View.VISIBLE));
        assertNull(playerText(wifi));

        // on mobile data the next fix plays the game without the overlay
        onNetwork(ConnectivityManager.TYPE_MOBILE);
        // The network switches first; the clock then moves 16 s and a new fix starts the chain
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        locate(new double[]{27.97, -82.48});
        assertTrue(waitFor(() -> playerText(wifi) != null));
        assertEquals(View.GONE, wifi.findViewById(R.id.cellular_overlay).getVisibility());
    }

    @Test
    public void forcePlayerForTestingShowsThePlayerWithoutTheChain() {
        GameStatsActivity activity = open("g1", false);
        LivePlayerFragment fragment = (LivePlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.game_stats_live_player);
        fragment.forcePlayerForTesting();
        assertTrue(waitFor(() -> playerText(activity) != null));
        // The forced player starts without location or a fix and shows a fixed media id.
        assertTrue(playerText(activity).startsWith("mcp anvato22"));
    }
}
