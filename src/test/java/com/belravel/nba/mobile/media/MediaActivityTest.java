/*
 * Checks which media items end up recorded as read. A plain item played through MediaActivity and
 * a grouped item marked directly both read back as read. A live item played the same way and an id
 * never seen do not. Playing the plain item also starts an activity for its link.
 */
package com.belravel.nba.mobile.media;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.home.recycler.IsItemReadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaActivityTest {

    /**
     * Starts the overlay INVISIBLE so that either outcome is a visible change. It waits for the
     * task's background work, then idles the main looper so the result step has set the visibility
     * before it is returned.
     */
    private static int overlayAfterReadCheck(Application app, String id) throws Exception {
        View overlay = new View(app);
        overlay.setVisibility(View.INVISIBLE);
        new IsItemReadTask(overlay, app).execute(id).get();
        shadowOf(Looper.getMainLooper()).idle();
        return overlay.getVisibility();
    }

    @Test
    public void playedItemsShowAsReadOthersDoNot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaItem played = new MediaItem(NodeFactory.nodeFromString("<Item><Id>n1</Id><Url>http://h/1</Url></Item>"));
        MediaItem live = new MediaItem(NodeFactory.nodeFromString("<Item><Id>l1</Id><LiveEvent>true</LiveEvent></Item>"));
        MediaItem grouped = new MediaItem(NodeFactory.nodeFromString("<Item><GroupId>g1</GroupId></Item>"));

        MediaActivity.playMediaItem(app, played, null, null);
        MediaActivity.playMediaItem(app, live, null, null);
        // The grouped item has no Id, only a GroupId, so the g1 lookup below can only succeed
        // through that GroupId.
        MediaActivity.markItemAsRead(grouped, app);

        assertEquals(View.VISIBLE, overlayAfterReadCheck(app, "n1"));
        assertEquals(View.GONE, overlayAfterReadCheck(app, "l1"));
        assertEquals(View.VISIBLE, overlayAfterReadCheck(app, "g1"));
        assertEquals(View.GONE, overlayAfterReadCheck(app, "unseen"));
        // an item without a screen opens its own link
        assertEquals("http://h/1", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
