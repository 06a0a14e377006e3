/*
 * Builds a media feed from a parsed XML node: each Group child becomes a MediaGroup in document
 * order, and iterating the feed walks those groups. A node without Group children gives an empty
 * feed.
 */
package com.belravel.nba.mobile.media.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A media feed: &lt;Media&gt; with its &lt;Group&gt;s of items. */
public class MediaData implements Iterable<MediaGroup> {

    private final List<MediaGroup> groups = new ArrayList<>();

    public MediaData(Node node) {
        for (Node group : node.getChildrenWithName("Group")) groups.add(new MediaGroup(group));
    }

    @Override
    public Iterator<MediaGroup> iterator() {
        return groups.iterator();
    }
}
