/*
 * Drives the live-stream card row through the cards adapter in a bare activity, using the location
 * and network helpers from the live player fragment tests and the games served by the stub card
 * routes. Each test opens the feed through openFeed, which initialises config, sets the location
 * permission, hosts a list with one card and waits for the row to show. The tests then feed
 * location fixes and check the player text, the overlays, and that location updates stop when the
 * row is recycled or the screen ends.
 */
package com.belravel.nba.mobile.home.recycler;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belravel.nba.mobile.Waits;
import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.home.cards.Card;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;
import com.belravel.stubs.CardsRoutes;
import com.belravel.stubs.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static com.belravel.nba.mobile.gamestats.fragment.LivePlayerFragmentTest.PITTSBURGH;
import static com.belravel.nba.mobile.gamestats.fragment.LivePlayerFragmentTest.TAMPA;
import static com.belravel.nba.mobile.gamestats.fragment.LivePlayerFragmentTest.grantLocation;
import static com.belravel.nba.mobile.gamestats.fragment.LivePlayerFragmentTest.locate;
import static com.belravel.nba.mobile.gamestats.fragment.LivePlayerFragmentTest.onNetwork;
import static com.belravel.nba.mobile.gamestats.fragment.LivePlayerFragmentTest.playerText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NFLLiveStreamViewHolderTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
        // Registers the stub card routes on the running server; their GAMES table is edited by the
        // cellular test.
        CardsRoutes.register();
    }

    /** A feed of one NFL live stream card, as the cards adapter shows it. */
    private ActivityController<YinzActivity> controller;

    private YinzActivity openFeed(boolean granted) throws InterruptedException {
        // Config is initialised again for each feed, before the row is created and bound.
        Config.init(RuntimeEnvironment.getApplication());
        // The permission is set before the activity exists, so the row sees it on its first bind.
        grantLocation(granted);
        // The controller is kept in a field so a test can later pause, stop and destroy the
        // activity.
        controller = Robolectric.buildActivity(YinzActivity.class).setup();
        YinzActivity activity = controller.get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        CardsRecyclerViewAdapter adapter = new CardsRecyclerViewAdapter(activity, activity, "Home");
        // A single card whose Type attribute selects the live-stream row.
        adapter.setCards(new Card[]{new Card(NodeFactory.nodeFromString("<Card Type=\"NFLLiveStream\"/>"))});
        list.setAdapter(adapter);
        activity.setContentView(list);
        // The row's root must exist and be visible before the test feeds any fix.
        Waits.until(() -> activity.findViewById(R.id.nfl_live_stream_root) != null
                && activity.findViewById(R.id.nfl_live_stream_root).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void theFeedRowPlaysTheCurrentGameForTheFixAndARecycledRowStopsTheUpdates() throws InterruptedException {
        YinzActivity activity = openFeed(true);
        // For the TAMPA fix, the player text starts with the identifiers of the first game the
        // stub serves.
        locate(TAMPA);
        Waits.until(() -> playerText(activity) != null);
        assertTrue(playerText(activity).startsWith("mcp mcp-g1-539 | Buccaneers at Steelers | dma 539"));

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.nfl_live_stream_root).getParent();
        ((CardsRecyclerViewAdapter) list.getAdapter()).setCards(new Card[0]);
        // Removing every card recycles the row; idling the main looper runs that work, after which
        // no location listener may remain.
        shadowOf(Looper.getMainLooper()).idle();
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void aLaterFixThatFindsTheGameShowsTheRowAndTheScreenEndStopsTheUpdates() throws InterruptedException {
        YinzActivity activity = openFeed(true);
        // The PITTSBURGH fix finds no game, so the row hides itself.
        locate(PITTSBURGH);
        Waits.until(() -> activity.findViewById(R.id.nfl_live_stream_root).getVisibility() == View.GONE);
        // Runs 16 seconds of scheduled main-thread work before the next fix, as each test that
        // feeds a second fix does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        locate(TAMPA);
        Waits.until(() -> playerText(activity) != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nfl_live_stream_root).getVisibility());

        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Ending the screen's lifecycle must remove the row's location listener, even though the
        // row is never recycled.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void aCellularOnlyGameFirstSeenOnWifiPlaysWithoutTheOverlayOnMobileData() throws InterruptedException {
        // Edits the first served game's fifth and sixth fields; the finally block restores them so
        // later tests see the usual game.
        CardsRoutes.GAMES[0][4] = "CELLULAR";
        CardsRoutes.GAMES[0][5] = "MOBILE";
        try {
            onNetwork(ConnectivityManager.TYPE_WIFI);
            YinzActivity activity = openFeed(true);
            locate(TAMPA);
            // On wifi, the cellular-only game shows its overlay instead of playing.
            Waits.until(() -> activity.findViewById(R.id.cellular_overlay).getVisibility() == View.VISIBLE);
            onNetwork(ConnectivityManager.TYPE_MOBILE);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
            // After a fresh fix on mobile data, the player starts and the overlay is hidden.
            locate(new double[]{27.97, -82.48});
            Waits.until(() -> playerText(activity) != null);
            assertEquals(View.GONE, activity.findViewById(R.id.cellular_overlay).getVisibility());
        } finally {
            CardsRoutes.GAMES[0][4] = "REGULAR";
            CardsRoutes.GAMES[0][5] = "FOX";
        }
    }

    @Test
    public void forcePlayerForTestingShowsThePlayerInTheRow() throws InterruptedException {
        // With location denied, the row shows the location overlay rather than a player.
        YinzActivity activity = openFeed(false);
        View row = activity.findViewById(R.id.nfl_live_stream_root);
        Waits.until(() -> activity.findViewById(R.id.location_overlay).getVisibility() == View.VISIBLE);
        RecyclerView list = (RecyclerView) row.getParent();
        ((NFLLiveStreamViewHolder) list.findContainingViewHolder(row)).forcePlayerForTesting();
        // The forced player starts even though no fix was ever given.
        Waits.until(() -> playerText(activity) != null);
        assertTrue(playerText(activity).startsWith("mcp anvato22"));
    }
}
