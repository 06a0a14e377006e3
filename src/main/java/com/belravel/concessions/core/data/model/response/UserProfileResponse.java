/*
 * Serializable user profile; BaseActivity passes it whole to the seat selector, and its default
 * seat may be null.
 */
package com.belravel.concessions.core.data.model.response;

import com.belravel.concessions.core.data.model.Location;

import java.io.Serializable;

public class UserProfileResponse implements Serializable {
    private Location defaultSeatLocation;

    public Location getDefaultSeatLocation() {
        return defaultSeatLocation;
    }
}
