/*
 * Tests the media list holder from MediaRecyclerViewAdapter. Binding a live video item fills the
 * title, date, type overlay, live badges and share button. A click logs a MEDIA_CLICK action
 * carrying the item's id and resource major and minor, and starts an activity; share starts a
 * chooser wrapping the item's social URL. A plain news item hides share and the type overlay, and
 * in triplicate mode the first media card gets a positive image height.
 */
package com.belravel.nba.mobile.home.recycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.belravel.common.android.analytics.AnalyticsAction;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.ui.recycler.Bindable;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.messagecentre.MessageCenterActivity;
import com.belravel.nba.mobileapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaRecyclerViewHolderTest {

    /**
     * Wraps the fields in an Item node and sets resource major Home and minor 3, which the click
     * analytics must report.
     */
    private static MediaItem item(String xml) {
        MediaItem item = new MediaItem(NodeFactory.nodeFromString("<Item>" + xml + "</Item>"));
        item.setResourceMajor("Home");
        item.setResourceMinor("3");
        return item;
    }

    @Test
    public void showsTheItemOpensItAndSharesIt() {
        // A real activity serves as the context, since clicks start activities and sharing opens a
        // chooser.
        MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        MediaRecyclerViewAdapter adapter = new MediaRecyclerViewAdapter(activity);
        adapter.setItems(new MediaItem[]{item("<Id>v1</Id><Type>VIDEO</Type><Title>Camp opens</Title><LiveEvent>true</LiveEvent>"
                + "<LiveNow>true</LiveNow><Timestamp>2026-07-24T15:00:00Z</Timestamp><Url>http://127.0.0.1:18080/v1.m3u8</Url>"
                + "<Social><Url>https://a.b/v1</Url></Social>")});
        // The holder is created for the item's own view type, so binding position 0 to it matches.
        MediaRecyclerViewHolder holder = (MediaRecyclerViewHolder) adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);

        assertEquals("Camp opens", holder.titleTextView.getText().toString());
        // The Timestamp is shown as an abbreviated month, then the day and year.
        assertEquals("Jul 24, 2026", holder.dateTextView.getText().toString());
        assertEquals(activity.getString(R.string.acc_card_view_media_type_video), holder.typeOverlay.getContentDescription());
        // With LiveEvent and LiveNow both true, the active live badge shows and the other live
        // view stays hidden.
        assertEquals(View.VISIBLE, holder.liveActiveView.getVisibility());
        assertEquals(View.GONE, holder.liveView.getVisibility());
        // The share button shows because the item carries a Social URL.
        assertEquals(View.VISIBLE, holder.shareButton.getVisibility());

        holder.itemView.performClick();
        List<AnalyticsAction> actions = AnalyticsManager.currentSession.getRecordedActions();
        // The most recently recorded action is the one from this click.
        AnalyticsAction click = actions.get(actions.size() - 1);
        // Action, value (the item id), major and minor are joined with spaces for a single
        // comparison.
        assertEquals("MEDIA_CLICK v1 Home 3", click.action + " " + click.value + " " + click.major + " " + click.minor);
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        holder.shareButton.performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Share goes through a chooser; the actual send intent is carried in the chooser's
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://a.b/v1", send.getStringExtra(Intent.EXTRA_TEXT));

        // Created by type and bound through Bindable.bind rather than the adapter's bind, which
        // exercises the holder on its own.
        Bindable<MediaItem> plain = adapter.onCreateViewHolder(parent, MediaItemViewFactory.TYPE_MEDIA);
        plain.bind(item("<Id>n1</Id><Type>NEWS</Type><Title>Story</Title>"));
        // A news item without a Social block hides both the share button and the type overlay.
        assertEquals(View.GONE, ((MediaRecyclerViewHolder) plain).shareButton.getVisibility());
        assertEquals(View.GONE, ((MediaRecyclerViewHolder) plain).typeOverlay.getVisibility());

        // the first-media card of a triplicate grid gets its image height from the display
        MediaRecyclerViewAdapter triplicate = new MediaRecyclerViewAdapter(true);
        triplicate.setItems(new MediaItem[]{item("<Id>n1</Id><Type>NEWS</Type><Title>Story</Title>")});
        MediaRecyclerViewHolder first = (MediaRecyclerViewHolder) triplicate.onCreateViewHolder(parent, triplicate.getItemViewType(0));
        triplicate.onBindViewHolder(first, 0);
        // A set height is positive, unlike the negative WRAP_CONTENT and MATCH_PARENT constants,
        // so this shows the height was computed.
        assertTrue(first.imageView.getLayoutParams().height > 0);
    }
}
