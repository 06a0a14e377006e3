/*
 * Reads the home index's DMA child into plain strings and two overlay messages; each field is the
 * text of the child with the matching name.
 */
package com.belravel.nba.mobile.home.data;

import com.belravel.common.android.xml.Node;

/**
 * The home index: its &lt;DMA&gt; child holds the NFL live video endpoints, the current game and the overlay texts.
 */
public class HomeData {

    public DmaNode dmaNode;

    public HomeData(Node node) {
        dmaNode = new DmaNode(node.getChildWithName("DMA"));
    }

    public static class DmaNode {
        public String sessionTokenUrl;
        public String playbackUrl;
        public String url;
        public String currentGameId;
        public String cellularGameCategory;
        public String cellularNetworkChannel;
        public Overlay locationOverlay;
        public Overlay cellularOverlay;

        /**
         * Nothing is parsed or checked here; each field keeps whatever getTextForChild returns for
         * its child.
         */
        DmaNode(Node node) {
            sessionTokenUrl = node.getTextForChild("SessionTokenUrl");
            playbackUrl = node.getTextForChild("PlaybackUrl");
            url = node.getTextForChild("Url");
            currentGameId = node.getTextForChild("CurrentGameId");
            cellularGameCategory = node.getTextForChild("CellularGameCategory");
            cellularNetworkChannel = node.getTextForChild("CellularNetworkChannel");
            // The location and cellular overlays share the Overlay shape, and each holds only its
            // Message text.
            locationOverlay = new Overlay(node.getChildWithName("LocationOverlay"));
            cellularOverlay = new Overlay(node.getChildWithName("CellularOverlay"));
        }
    }

    public static class Overlay {
        public String message;

        Overlay(Node node) {
            message = node.getTextForChild("Message");
        }
    }
}
