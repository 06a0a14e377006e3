/*
 * Checks NewsActivity against a stub content server started once for the class. open() builds the
 * activity for a story id and waits until its loaded layout has a previous-story row. Tests cover
 * the texts, page-view tracking, text size, web and share buttons, the phone and tablet neighbour
 * rows, and the tablet's bottom padding. A last test covers NewsData's link map built from XML and
 * from a media item's neighbours. ButterKnife's static click flag is switched on before each test,
 * and a frame is run after each one, so that clicks are not dropped.
 */
package com.belravel.nba.mobile.media.news;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;
import com.belravel.stubs.ContentServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import butterknife.internal.DebouncingOnClickListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    @Before
    public void enableClicks() throws Exception {
        // ButterKnife's click listeners share one "take one click a frame" flag, which a former test's looper may have left off
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        // The field is static, so the instance argument is null.
        enabled.setBoolean(null, true);
    }

    /**
     * Polls at most 200 times, idling the main looper and then sleeping 25 ms, so it gives up
     * after about 5 s. The final assert fails the test if the condition never held.
     */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    private static NewsActivity open(String id) throws InterruptedException {
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class, NewsActivity.getIntent(RuntimeEnvironment.getApplication(), id)).setup().get();
        // The row exists only once the story has loaded, so it marks the end of loading.
        waitUntil(() -> activity.findViewById(R.id.previous_link) != null);
        return activity;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @After
    public void letTheNextClickThrough() {
        // ButterKnife's click listeners take one click a frame: run the frame that enables them again
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void readsTheStoryWithTextSizeWebAndShare() throws Exception {
        // A fresh session, so the count below holds only this test's actions.
        AnalyticsManager.currentSession = new AnalyticsManager.Session();
        NewsActivity activity = open("story-1");
        View root = activity.getWindow().getDecorView();
        // one page view, tracked with the story's own path and title
        assertEquals(1, AnalyticsManager.currentSession.getRecordedActions().stream().filter(a -> "NEWS".equals(a.major)).count());
        // Robolectric's ShadowLog keeps log lines, so the Chartbeat view is checked by its exact
        // message.
        assertTrue(ShadowLog.getLogsForTag("Chartbeat").stream().anyMatch(l -> l.msg.equals("trackView buccaneers.local/s/story-1 Bucs sign a new kicker")));
        assertEquals("Bucs sign a new kicker", text(root, R.id.news_title));
        assertEquals("The kicker joins before camp", text(root, R.id.news_subtitle));
        assertEquals("Jane Writer", text(root, R.id.news_author));
        assertTrue(text(root, R.id.news_date).contains("Mar 5"));
        assertEquals("The team signed a kicker today.", text(root, R.id.news_content));
        assertEquals("Views are the writer's own.", text(root, R.id.news_disclaimer));

        TextView content = root.findViewById(R.id.news_content);
        float size = content.getTextSize();
        // The larger-text button must raise the content's size above what it was just before.
        root.findViewById(R.id.news_article_text_larger).performClick();
        assertTrue(content.getTextSize() > size);

        // the click listeners take one click a frame
        shadowOf(Looper.getMainLooper()).idle();
        root.findViewById(R.id.news_web_button).performClick();
        // The web button opens the story's page. The share chooser wraps a send intent whose text
        // is the story's short link.
        assertEquals("https://www.example.com/news/story-1", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(Looper.getMainLooper()).idle();
        root.findViewById(R.id.news_share_button).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.example.com/s/story-1", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void phoneRowsOpenTheNeighbouringStoryInPlaceOfThisOne() throws Exception {
        NewsActivity activity = open("story-1");
        View previous = activity.findViewById(R.id.previous_link);
        assertEquals("Previous", text(previous, R.id.news_link_text));
        assertEquals("Camp opens", text(previous, R.id.story_title));
        assertEquals("04 Mar 2019", text(previous, R.id.story_date));

        // Opening the neighbour finishes this activity and starts a new NewsActivity with the
        // neighbour's id.
        previous.performClick();
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("story-0", next.getStringExtra("news activity story id"));

        // the article's own next row
        NewsActivity second = open("story-1");
        second.findViewById(R.id.next_layout).performClick();
        assertTrue(second.isFinishing());
        assertEquals("story-2", shadowOf(second).getNextStartedActivity().getStringExtra("news activity story id"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "sw600dp")
    public void tabletShowsTheNextRowAndTheBarHeightReachesTheArticle() throws Exception {
        // The qualifier only picks tablet resources, so the app's static tablet flag is set as
        // well. finally clears it so later tests stay on the phone path.
        Config.isTABLET = true;
        try {
            NewsActivity activity = open("story-1");
            View next = activity.findViewById(R.id.next_link);
            assertEquals("Next", text(next, R.id.news_link_text));
            assertEquals("Kicker's first practice", text(next, R.id.story_title));
            assertEquals("Previous", text(activity.findViewById(R.id.previous_link), R.id.news_link_text));
            View bar = activity.findViewById(R.id.news_navigation_container);
            // Waits for layout: the bar must have a height, and the article's bottom padding must
            // equal it.
            waitUntil(() -> bar.getHeight() > 0 && activity.findViewById(R.id.news_content_scrollview).getPaddingBottom() == bar.getHeight());
        } finally {
            Config.isTABLET = false;
        }
    }

    @Test
    public void linksAreKeyedByTypeAndNeighboursOfAMediaItemAreTyped() {
        // Only link types the map keeps become keys, so the Related link is dropped and Next maps
        // to id 2.
        Node story = NodeFactory.nodeFromString("<News><Links><Link Type=\"Related\" Id=\"9\"/><Link Type=\"Next\" Id=\"2\"/></Links></News>");
        NewsData news = new NewsData(story);
        assertEquals("2", news.linkMap.get("Next").id);
        assertFalse(news.linkMap.containsKey("Related"));

        MediaItem item = new MediaItem(new Node());
        item.prevItem = new MediaItem(new Node());
        item.nextItem = new MediaItem(new Node());
        // The previous and next items fill the same map, each entry typed by its side.
        news.createLinkMapFromMediaItem(item);
        assertEquals("Previous", news.linkMap.get("Previous").type);
        assertEquals("Next", news.linkMap.get("Next").type);
    }
}
