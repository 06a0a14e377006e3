/*
 * Wraps one Group node: each Item child becomes a MediaItem in document order, and iterating the
 * group walks them. The list is filled once in the constructor, and the iterator is the list's
 * own, so removing through it changes the group.
 */
package com.belravel.nba.mobile.media.data;

import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.xml.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** One &lt;Group&gt; of a media feed: its &lt;Item&gt;s in order. */
public class MediaGroup implements Iterable<MediaItem> {

    private final List<MediaItem> items = new ArrayList<>();

    public MediaGroup(Node node) {
        for (Node item : node.getChildrenWithName("Item")) items.add(new MediaItem(item));
    }

    @Override
    public Iterator<MediaItem> iterator() {
        return items.iterator();
    }
}
