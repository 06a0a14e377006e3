/*
 * Serializable node of a location tree, holding a UUID, a name and child nodes. The constructor
 * sets only uuid and name, so childLocations stays null for any node built with it.
 */
package com.belravel.concessions.core.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * A node of the venue's seat tree (section, row, seat...).
 */
public class Location implements Serializable {
    private String uuid;
    private String name;
    private List<Location> childLocations;

    public Location(String uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public String getUUID() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public List<Location> getChildLocations() {
        return childLocations;
    }
}
