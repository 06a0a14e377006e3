/*
 * Renders media, carousel and inline-player cards through the cards adapter inside a menu activity
 * and checks what the base media holder shows and does. It covers title case, author, duration and
 * colour driven by the card's Style, and a sponsor logo hidden again on rebind. It also covers
 * taps opening the player or a clickthrough, the read overlay, bookmark toggling and the options
 * dialog, and inline video and audio playback. setUp starts the server and config before each
 * test; tearDown stops inline playback and resets the options flag, because the players are shared
 * INSTANCE singletons and the flag is static.
 */
package com.belravel.nba.mobile.home.recycler.mediaviewholders;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.Waits;
import com.belravel.nba.mobile.home.cards.Card;
import com.belravel.nba.mobile.home.recycler.CardsRecyclerViewAdapter;
import com.belravel.nba.mobile.home.recycler.inlineaudioplayer.InlineAudioPlayer;
import com.belravel.nba.mobile.home.recycler.inlinevideoplayer.ImaInlineVideoPlayer;
import com.belravel.nba.mobile.media.cache.SavedMediaCache;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.video.MediaHost;
import com.belravel.nba.mobile.video.ima.ImaVideoPlayerActivity;
import com.belravel.nba.mobile.video.ima.ImaVideoView;
import com.belravel.nba.mobileapp.R;
import com.belravel.stubs.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseMediaViewHolderTest {
    /**
     * Fields reused by most tests; the URL points at the local content server and the MimeType
     * marks it as video.
     */
    private static final String VIDEO = "<Id>v100</Id><Type>VIDEO</Type><Title>Bucs open camp</Title><Author>Team reporter</Author>"
            + "<Duration>90</Duration><Url>http://127.0.0.1:18080/video/v100.mp4</Url><MimeType>video/mp4</MimeType>";
    private YinzMenuActivity activity;

    @Before
    public void setUp() throws Exception {
        ContentServer.start();
        Config.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(YinzMenuActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The inline players are shared singletons, so playback left running would carry into the
        // next test.
        if (ImaInlineVideoPlayer.INSTANCE.isPlaying()) ImaInlineVideoPlayer.INSTANCE.stopVideoPlayBackAndReleaseResources(false);
        InlineAudioPlayer.INSTANCE.stopCurrentAudioPlayBackIfExists();
        // The bookmark test sets this static flag; resetting it keeps the default share-button
        // behaviour for the other tests.
        Config.USE_CARDS_MEDIA_OPTIONS = false;
    }

    /** The cards shown by the cards adapter, as the home feed shows them. */
    private RecyclerView cards(String... cards) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        CardsRecyclerViewAdapter adapter = new CardsRecyclerViewAdapter(activity, activity, "Home");
        Card[] all = new Card[cards.length];
        // Each string is parsed into a Card in order, so list position i is cards[i].
        for (int i = 0; i < cards.length; i++) all[i] = new Card(NodeFactory.nodeFromString(cards[i]));
        adapter.setCards(all);
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Idling lets the list lay out and bind its rows, so callers can read children
        // immediately.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return list;
    }

    private static String media(String style, String item) {
        // Wraps a Style block and a single media item in a Media card.
        return "<Card Type=\"Media\"><Style>" + style + "</Style><Media><Item>" + item + "</Item></Media></Card>";
    }

    private View card(String style, String item) {
        // The only card is the first laid-out child.
        return cards(media(style, item)).getChildAt(0);
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void rendersTheMediaAsTheStyleSays() {
        View card = card("<ShowTitleUppercase>true</ShowTitleUppercase><ShowMediaAuthor>true</ShowMediaAuthor>"
                + "<ShowMediaTypeLabel>true</ShowMediaTypeLabel><PrimaryTextColor>#FF0000</PrimaryTextColor>", VIDEO);
        // ShowTitleUppercase renders the stored title in upper case.
        assertEquals("BUCS OPEN CAMP", text(card, R.id.card_media_title));
        assertEquals("Team reporter", text(card, R.id.card_media_author));
        assertEquals(View.VISIBLE, card.findViewById(R.id.card_media_duration).getVisibility());
        // #FF0000 is parsed with an implied full alpha, giving 0xFFFF0000.
        assertEquals(0xFFFF0000, ((TextView) card.findViewById(R.id.card_media_title)).getCurrentTextColor());
        // The share button is hidden when the style has no ShowShareButton.
        assertEquals(View.GONE, card.findViewById(R.id.card_media_share_button).getVisibility());

        // This style has neither ShowTitleUppercase nor ShowMediaAuthor, so the title keeps its
        // case, the author is hidden, and MediaTypeIndicatorLabel supplies the label text.
        card = card("<ShowMediaTypeLabel>true</ShowMediaTypeLabel><MediaTypeIndicatorLabel>Highlights</MediaTypeIndicatorLabel>",
                VIDEO + "<LiveNow>true</LiveNow>");
        assertEquals("Bucs open camp", text(card, R.id.card_media_title));
        assertEquals(View.GONE, card.findViewById(R.id.card_media_author).getVisibility());
        assertEquals("Highlights", text(card, R.id.card_media_label));

        // a holder that showed a sponsor logo, bound again to a card without one, hides the logo
        RecyclerView list = cards(media("<SponsorLogoUrl>http://127.0.0.1:18080/images/logo.png</SponsorLogoUrl>", VIDEO), media("", VIDEO));
        // The holder is created by hand so that the very same instance is bound to both positions;
        // rows created by the list would not promise that.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.card_media_sponsor_logo).getVisibility());
        // Position 1 is the card with an empty style, which has no sponsor logo.
        list.getAdapter().bindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.card_media_sponsor_logo).getVisibility());
    }

    @Test
    public void aTapOpensTheItemOrItsClickthroughAndShowsTheReadOverlay() {
        View card = card("", VIDEO);
        // Tapping a video item starts the full-screen player activity and turns on the card's read
        // overlay.
        card.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImaVideoPlayerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(View.VISIBLE, card.findViewById(R.id.card_media_read_overlay).getVisibility());

        // A ClickthroughURL in CardData takes over the tap: the started intent's data is that URL
        // instead of the player.
        card("", VIDEO + "<CardData><ClickthroughURL>http://127.0.0.1:18080/tickets</ClickthroughURL></CardData>").performClick();
        assertEquals("http://127.0.0.1:18080/tickets", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aCarouselShowsACellPerItemInOrderAndATapOpensThatCellsItem() {
        StringBuilder items = new StringBuilder();
        // Three carousel items, c1 to c3, each titled "Clip " followed by its id.
        for (String id : new String[]{"c1", "c2", "c3"}) {
            items.append("<Item><Id>").append(id).append("</Id><Type>VIDEO</Type><Title>Clip ").append(id)
                    .append("</Title><Url>http://127.0.0.1:18080/video/").append(id).append(".mp4</Url></Item>");
        }
        RecyclerView carousel = cards("<Card Type=\"Carousel\"><Media>" + items + "</Media></Card>");
        // The single Carousel card appears as three adapter positions, one for each media item.
        assertEquals(3, carousel.getAdapter().getItemCount());
        RecyclerView.ViewHolder third = carousel.getAdapter().createViewHolder(carousel, carousel.getAdapter().getItemViewType(2));
        carousel.getAdapter().bindViewHolder(third, 2);
        assertEquals("Clip c3", text(third.itemView, R.id.card_media_title));
        third.itemView.performClick();
        // The player receives the tapped cell's item, so its id must be c3, not the first item's.
        MediaItem opened = (MediaItem) shadowOf(activity).getNextStartedActivity().getSerializableExtra(ImaVideoPlayerActivity.EXTRA_ITEM);
        assertEquals("c3", opened.id);
    }

    @Test
    public void theBookmarkButtonSavesAndRemovesTheItem() {
        // With this flag the share button acts as a bookmark or options button; tearDown resets
        // it.
        Config.USE_CARDS_MEDIA_OPTIONS = true;
        View share = card("<ShowShareButton>true</ShowShareButton>", VIDEO).findViewById(R.id.card_media_share_button);
        SavedMediaCache cache = SavedMediaCache.getInstance(activity);
        // The first click saves v100 to the saved-media cache, and the second removes it again.
        share.performClick();
        assertTrue(cache.isMediaItemSaved("v100"));
        share.performClick();
        assertFalse(cache.isMediaItemSaved("v100"));

        // With a Social URL, the same button instead opens a fragment tagged "card media options".
        card("<ShowShareButton>true</ShowShareButton>", VIDEO + "<Social><Url>http://127.0.0.1:18080/v100</Url></Social>")
                .findViewById(R.id.card_media_share_button).performClick();
        // The fragment transaction is committed only when the main looper runs.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("card media options"));
    }

    @Test
    public void anInlineVideoCardPlaysInItsContainerAndGoesFullScreen() throws Exception {
        // MediaHost serves media from a mock web server, and its URL is placed in the item.
        MockWebServer host = MediaHost.start();
        View card = card("<InlineVideoEnabled>true</InlineVideoEnabled>", "<Id>v100</Id><Type>VIDEO</Type><Title>Bucs open camp</Title>"
                + "<Url>" + host.url("/media/20000.wav") + "</Url><MimeType>audio/wav</MimeType>");
        // With InlineVideoEnabled, the tap plays the item inside the card's container rather than
        // starting an activity.
        card.performClick();
        ViewGroup container = card.findViewById(R.id.card_media_inline_video_player_container);
        assertTrue(container.getChildAt(0) instanceof ImaVideoView);
        assertTrue(ImaInlineVideoPlayer.INSTANCE.isPlaying());
        assertEquals("v100", ImaInlineVideoPlayer.INSTANCE.getPlayingMediaItemId());
        // the spinner goes once the video plays
        View spinner = card.findViewById(R.id.video_spinner_frame);
        // Polls up to 50 times, each time advancing the main looper by 200 ms and sleeping 20 ms
        // of real time so the player's background work can progress.
        for (int i = 0; i < 50 && spinner.getVisibility() == View.VISIBLE; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Thread.sleep(20);
        }
        assertEquals(View.GONE, spinner.getVisibility());
        // The host is shut down once playback has started.
        host.shutdown();

        card.findViewById(R.id.card_media_full_screen_toggle).performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImaVideoPlayerActivity.class.getName(), full.getComponent().getClassName());
        // This extra marks the full-screen launch as coming from the inline player.
        assertTrue(full.getBooleanExtra("Is called from Inline Player", false));
    }

    @Test
    public void anInlineAudioCardPlaysInItsContainer() throws InterruptedException {
        String url = "http://127.0.0.1:18080/audio/a300.mp3";
        // Robolectric's media player shadow must know a data source before it can play it; here it
        // gets a 1800000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1800000, 0));
        View card = card("<InlineAudioEnabled>true</InlineAudioEnabled>",
                "<Id>a300</Id><Type>AUDIO</Type><Title>Podcast 12</Title><Url>" + url + "</Url>");
        card.performClick();
        // Audio starts asynchronously, so the test polls until the player reports a300.
        Waits.until(() -> "a300".equals(InlineAudioPlayer.INSTANCE.getPlayingMediaItemId()));
        assertEquals("Podcast 12", text(card, R.id.inline_audio_title));
        // While the audio plays, the play/pause control reads Pause.
        assertEquals("Pause", text(card, R.id.inline_audio_play_pause));
    }
}
