/*
 * A venue's location tree, reached through rootLocation, together with a message and a list of
 * header strings, all exposed read-only.
 */
package com.belravel.concessions.core.data.model.response;

import com.belravel.concessions.core.data.model.Location;

import java.util.List;

public class VenueLocationsResponse {
    private String message;
    private List<String> headers;
    private Location rootLocation;

    public String getMessage() {
        return message;
    }

    public List<String> getHeaders() {
        return headers;
    }

    public Location getRootLocation() {
        return rootLocation;
    }
}
