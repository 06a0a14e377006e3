package com.belravel.concessions.core.data.model.response;

import com.belravel.concessions.core.data.model.System;

import java.util.List;

/**
 * Body of a 401/403: the kind of authentication required and the systems that grant it.
 */
public class AuthenticationRequiredResponse {
    private String requiredAuthenticationType;
    private List<System> systems;

    public String getRequiredAuthenticationType() {
        return requiredAuthenticationType;
    }

    public List<System> getSystems() {
        return systems;
    }
}
