/*
 * Checks BuccaneersApplication as Robolectric creates it for each test: the order of its start-up
 * steps, the onboarding gate, Chartbeat extras for each content type, and page-view tracking.
 * Start-up order and Chartbeat calls are read back from ShadowLog by tag, and logged texts stand
 * in for the calls made. The ContentServer stub is started once before any application is created.
 */
package com.belravel.nba.mobile.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.onboarding.modern.ModernOnboardingManager;
import com.belravel.common.android.util.NamedValue;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.integrations.ticketmaster.YCTMPresenceLoginAPIInitializer;
import com.belravel.nba.mobile.Waits;
import com.belravel.nba.mobile.media.data.SerializableMediaItem;
import com.belravel.nba.mobile.media.news.NewsData;
import com.belravel.nba.mobile.media.photos.data.PhotoData;
import com.belravel.nba.mobile.messagecentre.MessageCenterActivity;
import com.belravel.nba.mobile.onboarding.modern.ModernOnboardingActivity;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.stubs.ContentServer;
import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BuccaneersApplicationTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
    }

    private static BuccaneersApplication app() {
        // Throws ClassCastException if the configured application is not a BuccaneersApplication.
        return (BuccaneersApplication) RuntimeEnvironment.getApplication();
    }

    private static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        // Message texts for one tag, in the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    private static int firstLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // Index of the first entry with this tag across all logs, or -1. Comparing two indices
        // tells which step logged first.
        for (int i = 0; i < logs.size(); i++) if (logs.get(i).tag.equals(tag)) return i;
        return -1;
    }

    @Test
    public void startUpRunsEveryStepInOrder() throws Exception {
        assertEquals("buccaneers-local", FirebaseApp.getInstance("BelraVel").getOptions().getProjectId());
        // Checked separately because a missing Gigya log (-1) would still pass the comparison
        // below.
        assertTrue(firstLog("Gigya") >= 0);
        assertTrue(firstLog("Gigya") < firstLog("Rover"));
        assertTrue(firstLog("Rover") < firstLog("Chartbeat"));
        // Chartbeat set-up is logged with its account id and domain.
        assertEquals("setup 10001 buccaneers.local", log("Chartbeat").get(0));
        assertTrue(Config.USE_REDESIGN_FEATURE_PAGES && Config.USE_HERO_PLAYER);
        assertTrue(FacebookSdk.isInitialized());
        // The Ticketmaster initializer is set by background work, so the test waits for it.
        Waits.until(() -> YCTMPresenceLoginAPIInitializer.instance != null);
        assertEquals(MessageCenterActivity.class.getName(), app().getMessageCenterIntent().getComponent().getClassName());
    }

    @Test
    public void onboardingGateFollowsTheLoadedConfig() throws Exception {
        BuccaneersApplication app = app();
        assertSame(ModernOnboardingManager.getInstance(), app.provideInstance());
        // The gate opens only once the onboarding config has loaded from the server.
        Waits.until(app::onboardingNeedsShown);
        assertEquals(ModernOnboardingActivity.class.getName(), app.getOnboardingIntent(app).getComponent().getClassName());
        // Marking the pages shown closes the gate again.
        ModernOnboardingManager.getInstance().setPagesShown();
        assertFalse(app.onboardingNeedsShown());
    }

    @Test
    public void assemblesChartbeatExtrasForEveryType() {
        BuccaneersApplication app = app();
        // Null and unknown screen names give null, while "Home" gives only a view id prefixed with
        // a slash.
        assertNull(app.assembleExtras(null));
        assertNull(app.assembleExtras("Scores"));
        assertEquals("{CHARTBEAT_VIEWID=/Home}", app.assembleExtras("Home").toString());

        MediaItem video = new MediaItem(NodeFactory.nodeFromString("<Item><Type>VIDEO</Type><Title>T</Title>"
                + "<WebsiteUrl>https://a.b/site/v?q=1</WebsiteUrl><Url>https://a.b/media/v.m3u8</Url></Item>"));
        Map<String, String> extras = app.assembleExtras(video);
        // The view id is the path of WebsiteUrl with the query dropped.
        assertEquals("/site/v", extras.get("CHARTBEAT_VIEWID"));
        assertEquals("T", extras.get("CHARTBEAT_TITLE"));
        assertEquals("Video", extras.get("CHARTBEAT_SECTION"));
        // With an empty website URI the view id falls back to the path of the media Url, and the
        // serializable copy behaves the same.
        video.chartbeatWebsiteUrl = java.net.URI.create("");
        assertEquals("/media/v.m3u8", app.assembleExtras(video).get("CHARTBEAT_VIEWID"));
        assertEquals("/media/v.m3u8", app.assembleExtras(new SerializableMediaItem(video)).get("CHARTBEAT_VIEWID"));

        PhotoData photos = new PhotoData(NodeFactory.nodeFromString("<G><Title>Beach Day</Title><WebsiteUrl>https://a.b/p/1</WebsiteUrl></G>"));
        extras = app.assembleExtras(photos);
        // Gallery titles are prefixed with "Gallery: ".
        assertEquals("Gallery: Beach Day", extras.get("CHARTBEAT_TITLE"));
        assertEquals("/p/1", extras.get("CHARTBEAT_VIEWID"));
        assertEquals("PHOTOS", extras.get("CHARTBEAT_SECTION"));

        // a story without a social URL (the URL Chartbeat prefers) is tracked by its story URL
        extras = app.assembleExtras(new NewsData(NodeFactory.nodeFromString("<Story><Headline>H</Headline><Url>https://a.b/news/7</Url></Story>")));
        assertEquals("/news/7", extras.get("CHARTBEAT_VIEWID"));
        assertEquals("NEWS", extras.get("CHARTBEAT_SECTION"));

        NamedValue named = new NamedValue();
        named.name = "/standings";
        named.value = "Standings";
        assertEquals("Standings", app.assembleExtras(named).get("CHARTBEAT_TITLE"));
        // Unsupported types give an empty map, unlike the null returned for unknown names.
        assertTrue(app.assembleExtras(42).isEmpty());
    }

    @Test
    public void tracksPageViewsAndInteractions() {
        BuccaneersApplication app = app();
        Map<String, String> extras = new HashMap<>();
        extras.put("CHARTBEAT_VIEWID", "/news/1");
        extras.put("CHARTBEAT_TITLE", "Story");
        extras.put("CHARTBEAT_AUTHOR", "Reporter");
        app.startPageView("key", extras);
        // trackView joins the domain and the view id. Without a section in the extras, an empty
        // sections line is logged.
        assertTrue(log("Chartbeat").containsAll(List.of("trackView buccaneers.local/news/1 Story", "authors Reporter", "sections ")));

        MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        // A user interaction in an activity is reported against the view opened by startPageView.
        activity.onUserInteraction();
        assertTrue(log("Chartbeat").contains("userInteracted /news/1"));

        app.endPageView("key", extras);
        assertTrue(log("Chartbeat").contains("userLeftView /news/1"));
        app.endPageView("key", new HashMap<>());
        // Ending the page again with empty extras adds no second userLeftView.
        assertEquals(1, log("Chartbeat").stream().filter(m -> m.startsWith("userLeftView")).count());
    }
}
