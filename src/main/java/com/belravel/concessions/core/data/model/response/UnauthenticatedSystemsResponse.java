/*
 * Serializable wrapper of a list of systems, kept in one private field with no accessor.
 */
package com.belravel.concessions.core.data.model.response;

import com.belravel.concessions.core.data.model.System;

import java.io.Serializable;
import java.util.List;

public class UnauthenticatedSystemsResponse implements Serializable {
    private List<System> systems;
}
