/*
 * Verifies how the grid fragment merges media, cards and inline ads into one recycler view: grid()
 * renders each merged position as a kind and a span, and the result is compared with GRID. The
 * home test also checks the media and cards requests the screen sends and that the last card opens
 * game stats. The other tests host the fragment in a plain activity through show() to check that
 * ads delivered later are inserted once and that a failed cards request still leaves the media.
 */
package com.belravel.nba.mobile.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belravel.common.android.ads.AdsData;
import com.belravel.nba.mobile.Waits;
import com.belravel.nba.mobile.gamestats.GameStatsActivity;
import com.belravel.nba.mobile.home.NBAHomeActivity;
import com.belravel.nba.mobile.home.recycler.MediaRecyclerViewAdapter;
import com.belravel.nba.mobile.messagecentre.MessageCenterActivity;
import com.belravel.stubs.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.mvdw.recyclerviewmergeadapter.adapter.RecyclerViewMergeAdapter;

@RunWith(RobolectricTestRunner.class)
public class TriplicateMixedMediaListFragmentTest {

    // media m0..m5, the card at inline position 2 after m2, the ad due on row 3, the card at position 40 last
    private static final String GRID = "M2 M1 M1 C2 A2 M1 M1 M1 C2";

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    /** Each position as its kind (Media, Card, Ad) and span (2 = full width, 1 = half). */
    private static String grid(TriplicateMixedMediaListFragment fragment) {
        // The fragment uses a merge adapter, so each global position can be mapped back to the
        // sub-adapter that owns it.
        RecyclerViewMergeAdapter merge = (RecyclerViewMergeAdapter) fragment.mRecyclerView.getAdapter();
        // Span sizes come from the grid layout manager's lookup: 2 for a full-width entry, 1 for
        // half width.
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) fragment.mRecyclerView.getLayoutManager()).getSpanSizeLookup();
        StringBuilder grid = new StringBuilder();
        for (int i = 0; i < merge.getItemCount(); i++) {
            RecyclerView.Adapter adapter = merge.getPosSubAdapterInfoForGlobalPosition(i).getAdapter();
            // Entries from the media adapter are M; for the others, the sub-adapter's first view
            // type tells ads (type 1) from cards. For example, GRID's fifth entry, A2, is a
            // full-width ad.
            String kind = adapter instanceof MediaRecyclerViewAdapter ? "M" : adapter.getItemViewType(0) == 1 ? "A" : "C";
            // No separator before the first entry, so the string matches GRID exactly.
            grid.append(i == 0 ? "" : " ").append(kind).append(spans.getSpanSize(i));
        }
        return grid.toString();
    }

    private static TriplicateMixedMediaListFragment find(FragmentActivity activity) throws Exception {
        // The fragment may not be attached yet when the activity's setup() returns, so the
        // fragment manager is polled first.
        Waits.until(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof TriplicateMixedMediaListFragment));
        return (TriplicateMixedMediaListFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TriplicateMixedMediaListFragment).findFirst().get();
    }

    @Test
    public void homeGridMixesMediaCardsAndInlineAds() throws Exception {
        // Clearing the recorded requests leaves only those made by this activity for the checks
        // below.
        ContentServer.requests().clear();
        TriplicateMixedMediaListFragment fragment = find(Robolectric.buildActivity(NBAHomeActivity.class).setup().get());
        // Nine entries: six media items, two cards and one ad, as GRID lists.
        Waits.until(() -> fragment.mRecyclerView.getAdapter().getItemCount() == 9);

        assertEquals(GRID, grid(fragment));
        // both carry the default parameters and the segmentation-token header (empty when signed out)
        assertTrue(ContentServer.requests().stream().anyMatch(r -> r.startsWith("/media/home?platform=android") && !r.endsWith(" null")));
        assertTrue(ContentServer.requests().stream().anyMatch(r -> r.startsWith("/cards/home/?platform=android") && !r.endsWith(" null")));

        // the "Next game" event card opens its game's stats
        RecyclerViewMergeAdapter merge = (RecyclerViewMergeAdapter) fragment.mRecyclerView.getAdapter();
        // Position 8 is the last entry, C2 in GRID. Its holder is created and bound directly, so
        // the test does not depend on that row being laid out on screen.
        RecyclerView.ViewHolder nextGame = merge.onCreateViewHolder(fragment.mRecyclerView, merge.getItemViewType(8));
        merge.onBindViewHolder(nextGame, 8);
        while (shadowOf(fragment.getActivity()).getNextStartedActivity() != null) ;
        // The loop above drained any starts queued earlier, so the next started activity is the
        // one this click launches.
        nextGame.itemView.performClick();
        Intent game = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(GameStatsActivity.class.getName(), game.getComponent().getClassName());
        // The game id carried in the intent comes from the card served by the content server.
        assertEquals("g1", game.getStringExtra(GameStatsActivity.EXTRA_GAME_ID));
    }

    /** The grid for the home media list and the given cards path, in a plain screen. */
    private static TriplicateMixedMediaListFragment show(String cardsPath) {
        // MessageCenterActivity only hosts the fragment here, so none of the home screen's own
        // fragments are present.
        FragmentActivity activity = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        TriplicateMixedMediaListFragment fragment = TriplicateMixedMediaListFragment.newInstance(null, cardsPath);
        // commitNow attaches the fragment before show returns, so callers can read mRecyclerView
        // at once.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void inlineAdsArrivingAfterTheCardsAreShownOnce() throws Exception {
        TriplicateMixedMediaListFragment fragment = show("home");
        // Eight entries, six media items and two cards, because no ad data has arrived yet.
        Waits.until(() -> fragment.mRecyclerView.getAdapter().getItemCount() == 8);

        AdsData.InlineAds ads = new AdsData.InlineAds();
        // With starting_index 3 and frequency 4, the single ad lands in the nine-entry grid where
        // GRID shows A2.
        ads.starting_index = 3;
        ads.frequency = 4;
        ads.ads = new AdsData.InlineAd[]{new AdsData.InlineAd()};
        fragment.setAdData(ads);
        // The same ads are passed twice, yet the count must settle at nine, not ten, so a repeated
        // delivery adds no second ad row.
        fragment.setAdData(ads);
        Waits.until(() -> fragment.mRecyclerView.getAdapter().getItemCount() == 9);
        assertEquals(GRID, grid(fragment));
    }

    @Test
    public void aFailedCardsRequestStillShowsTheMedia() throws Exception {
        TriplicateMixedMediaListFragment fragment = show("missing");
        // Six entries, all media: the missing cards path produces no cards, but the media list is
        // still shown.
        Waits.until(() -> fragment.mRecyclerView.getAdapter().getItemCount() == 6);
    }
}
