/*
 * Builds a Node tree from XML text by walking pull-parser events with a stack of open elements:
 * each start tag creates a Node (the first one fills the returned root), attaches it to the
 * element on top of the stack and is pushed, text events collect into one buffer, and each end tag
 * pops its element. Any parse failure yields a fresh empty Node, never a partial tree.
 */
package com.belravel.common.android.xml;

import android.util.Xml;

import com.belravel.common.android.util.DLog;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Parses an XML document with the platform pull parser into a {@link Node} tree. The returned
 * Node is the root element; null or unparsable input gives an empty Node.
 */
public class NodeFactory {

    public static Node nodeFromString(String xml) {
        Node root = new Node();
        if (xml == null) return root;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            Deque<Node> stack = new ArrayDeque<>();
            StringBuilder text = new StringBuilder();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    Node node = stack.isEmpty() ? root : new Node();
                    node.name = parser.getName();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        node.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    if (!stack.isEmpty()) stack.peek().children.add(node);
                    stack.push(node);
                    text.setLength(0);
                } else if (event == XmlPullParser.TEXT) {
                    text.append(parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    Node node = stack.pop();
                    // Only leaves keep text: <a><b> x </b></a> gives b the text "x" and a the text
                    // "", so text mixed in beside child elements is dropped.
                    if (node.children.isEmpty()) node.text = text.toString().trim();
                    text.setLength(0);
                }
            }
        } catch (Exception e) {
            DLog.e("Could not parse XML", e);
            return new Node();
        }
        return root;
    }
}
