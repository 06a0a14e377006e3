/*
 * Tests the media view-type factory and the autoplay list adapter. The first test sets flags one
 * after another on a single item to show which view type wins, then registers a custom type
 * resolver and holder creator and checks that they apply only to matching items. The second test
 * checks that the autoplay adapter puts a header before each item and maps raw positions back to
 * list indices. It also checks that the header's switch writes the autoplay setting and posts the
 * new value on a named bus.
 */
package com.belravel.nba.mobile.home.recycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.ui.recycler.Bindable;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.media.AutoplaySwitchChangeEvent;
import com.belravel.nba.mobile.media.list.AutoPlayMediaRecyclerViewAdapter;
import com.belravel.nba.mobile.util.config.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaItemViewFactoryTest {

    private static MediaItem item(String id) {
        // An empty node means only the fields set here affect the chosen view type.
        MediaItem item = new MediaItem(new Node());
        item.id = id;
        return item;
    }

    @Test
    public void choosesViewTypesFlagsFirstThenCustomOnes() {
        MediaItemViewFactory factory = MediaItemViewFactory.getInstance();
        MediaItem item = item("plain");
        assertEquals(MediaItemViewFactory.TYPE_MEDIA, factory.getItemViewType(item));
        // Flags accumulate on the same item, so each assertion shows the newly set flag outranking
        // every earlier one: inline ad over no-media, over list header, over autoplay, over plain
        // media.
        item.isMediaAutoplayItem = true;
        assertEquals(MediaItemViewFactory.TYPE_MEDIA_VIDEO_AUTOPLAY, factory.getItemViewType(item));
        item.isMediaListHeader = true;
        assertEquals(MediaItemViewFactory.TYPE_MEDIA_LIST_HEADER, factory.getItemViewType(item));
        item.typeNoMedia = true;
        assertEquals(MediaItemViewFactory.TYPE_NO_MEDIA, factory.getItemViewType(item));
        item.isInlineAd = true;
        assertEquals(MediaItemViewFactory.TYPE_INLINE_AD, factory.getItemViewType(item));

        MediaItem custom = item("custom-type");
        // The resolver returns 77 for the matching id and -1 otherwise; the "other" item below
        // shows that -1 leaves the built-in type in place.
        factory.registerCustomViewType(i -> "custom-type".equals(i.id) ? 77 : -1);
        final List<Integer> created = new ArrayList<>();
        // The creator records each view type it is asked for and returns null.
        factory.putCustomViewHolderCreator(77, (parent, viewType, rv) -> {
            created.add(viewType);
            return null;
        });
        assertEquals(77, factory.getItemViewType(custom));
        assertEquals(MediaItemViewFactory.TYPE_MEDIA, factory.getItemViewType(item("other")));
        Bindable<MediaItem> holder = factory.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 77, null);
        // The creator ran exactly once, for type 77, and although it returned null, the factory
        // still handed back a MediaRecyclerViewHolder.
        assertEquals(Arrays.asList(77), created);
        assertTrue(holder instanceof MediaRecyclerViewHolder);
    }

    @Test
    public void autoplayListHasHeadersAndTheSwitchStoresAndPosts() {
        AutoPlayMediaRecyclerViewAdapter adapter = new AutoPlayMediaRecyclerViewAdapter();
        // Two items give four rows, a header before each item, as view types 9 8 9 8 show.
        adapter.updateData(Arrays.asList(item("last"), item("next")), true);
        assertEquals(4, adapter.getItemCount());
        assertEquals("9 8 9 8", adapter.getItemViewType(0) + " " + adapter.getItemViewType(1) + " " + adapter.getItemViewType(2) + " " + adapter.getItemViewType(3));
        // Raw position 3 is the second item, so its list index is 1.
        assertEquals(1, adapter.convertRawIdxToListIdx(3));

        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        HeaderWithSwitchViewHolder header = (HeaderWithSwitchViewHolder) adapter.onCreateViewHolder(parent, 9);
        // Raw position 2 is the second header, which is bound with the text UP NEXT.
        adapter.onBindViewHolder(header, 2);
        assertEquals("UP NEXT", header.headerTextView.getText().toString());
        List<Boolean> posted = new ArrayList<>();
        // The listener is registered before the switch is toggled, so every posted change is
        // captured.
        RxBus.getNamedInstance("VIDEO_Q_BUS").register(AutoplaySwitchChangeEvent.class, e -> posted.add(e.autoplay));
        // First setting the opposite of the current value forces a change; then setting false
        // leaves the switch and Config.AUTOPLAY_VIDEOS false whatever the starting value, with
        // false as the last posted event.
        header.headerSwitch.setChecked(!Config.AUTOPLAY_VIDEOS);
        header.headerSwitch.setChecked(false);
        assertFalse(Config.AUTOPLAY_VIDEOS);
        assertEquals(Boolean.FALSE, posted.get(posted.size() - 1));
    }
}
