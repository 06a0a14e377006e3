/*
 * Checks NodeFactory's XML tree and its lookups, and MediaItem built from such a tree. A missing
 * child comes back as an empty node, missing text as an empty string, a missing boolean as false
 * and a missing list as empty. Only getAttributeWithName gives null. Chained lookups on absent
 * paths are therefore expected to run to the end without throwing. Malformed and null input must
 * also yield a usable node.
 */
package com.belravel.common.android.xml;

import com.belravel.common.android.model.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NodeFactoryTest {

    @Test
    public void parsesTreeAndMissingLookupsGiveEmptyValues() {
        Node root = NodeFactory.nodeFromString("<Offers><Offer ID=\"7\" Type=\"deal\"><Title> Half off </Title>"
                + "<ShowDelete>true</ShowDelete><Buttons><Button><Title>Go</Title></Button><Button/></Buttons>"
                + "<Story><![CDATA[a < b]]></Story></Offer><Offer ID=\"x\"/></Offers>");
        assertEquals(2, root.getChildrenWithName("Offer").size());
        // getChildWithName returns the first of the two Offer children.
        Node offer = root.getChildWithName("Offer");
        assertEquals(7, offer.getIntAttributeWithName("ID", -1));
        // The second Offer's ID, x, isn't a number, so the default -1 comes back.
        assertEquals(-1, root.getChildrenWithName("Offer").get(1).getIntAttributeWithName("ID", -1));
        assertEquals("deal", offer.getAttributeWithName("Type"));
        assertNull(offer.getAttributeWithName("Missing"));
        // Surrounding spaces are trimmed, and the CDATA section below comes back as raw text.
        assertEquals("Half off", offer.getTextForChild("Title"));
        assertEquals("a < b", offer.getTextForChild("Story"));
        assertTrue(offer.getBooleanChildWithName("ShowDelete"));
        assertEquals("Go", offer.getChildWithName("Buttons").getChildrenWithName("Button").get(0).getTextForChild("Title"));

        assertFalse(offer.hasChildWithName("EndDate"));
        assertEquals("", offer.getTextForChild("EndDate"));
        assertEquals(0, offer.getChildWithName("Locations").getChildrenWithName("Location").size());
        // Chaining through absent children doesn't throw, and the final boolean is false.
        assertFalse(offer.getChildWithName("Nope").getChildWithName("Deeper").getBooleanChildWithName("X"));

        assertEquals("", NodeFactory.nodeFromString(null).getTextForChild("A"));
        // Null input and malformed input both give a node whose lookups return empty text.
        assertEquals("", NodeFactory.nodeFromString("<broken").getTextForChild("A"));
    }

    @Test
    public void mediaItemFromFeedNodeAndFromEmptyNode() {
        MediaItem item = new MediaItem(NodeFactory.nodeFromString("<Item><Id>v1</Id><Type>video</Type><Title>Recap</Title>"
                + "<Url>http://h/v/1.m3u8</Url><Duration>75</Duration><Timestamp>2019-03-05T19:30:00Z</Timestamp>"
                + "<LiveNow>1</LiveNow><Social><Url>http://h/s/1</Url></Social></Item>"));
        assertEquals(MediaItem.Type.VIDEO, item.type);
        // A duration of 75 is formatted as minutes and seconds, 1:15.
        assertEquals("1:15", item.getFormattedMediaDuration());
        // LiveNow 1 reads as true.
        assertTrue(item.live_now);
        assertEquals("/v/1.m3u8", item.chartbeatMediaUrl.getPath());
        assertTrue(item.getSocial().isShareable());
        assertEquals(1551814200000L, item.dateObject.getTime());

        // An empty node leaves type null, the string fields empty and social not shareable.
        MediaItem blank = new MediaItem(new Node());
        assertNull(blank.type);
        assertEquals("", blank.featureImageUrl);
        assertEquals("", blank.chartbeatWebsiteUrl.toString());
        assertFalse(blank.getSocial().isShareable());
        assertEquals("", blank.cardData.clickthroughURL);
    }
}
