package com.belravel.common.android.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One XML element: name, attributes, text and child elements. Lookups never return a null Node:
 * a missing child is an empty Node, so calls can be chained.
 */
public class Node {

    String name = "";
    String text = "";
    final Map<String, String> attributes = new HashMap<>();
    final List<Node> children = new ArrayList<>();

    public Node() {
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    /** The first child with this name, or an empty Node. */
    public Node getChildWithName(String name) {
        for (Node child : children) {
            if (child.name.equals(name)) return child;
        }
        return new Node();
    }

    public ArrayList<Node> getChildrenWithName(String name) {
        ArrayList<Node> result = new ArrayList<>();
        for (Node child : children) {
            if (child.name.equals(name)) result.add(child);
        }
        return result;
    }

    public boolean hasChildWithName(String name) {
        for (Node child : children) {
            if (child.name.equals(name)) return true;
        }
        return false;
    }

    /** The trimmed text of the first child with this name, or "" when there is none. */
    public String getTextForChild(String name) {
        return getChildWithName(name).text;
    }

    /** True when the child's text is "true" or "1" (any case). */
    public boolean getBooleanChildWithName(String name) {
        String value = getTextForChild(name);
        return value.equalsIgnoreCase("true") || value.equals("1");
    }

    /** The attribute's value, or null when the element has no such attribute. */
    public String getAttributeWithName(String name) {
        return attributes.get(name);
    }

    public int getIntAttributeWithName(String name, int def) {
        try {
            return Integer.parseInt(attributes.get(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }
}
