/*
 * Base answer with a success flag, status, title, message and an action.
 * AuthenticateWithSystemResponse extends it, and all fields are read-only through getters.
 */
package com.belravel.concessions.core.data.model.response;

/**
 * Answer of the server's commands, and the body of its 400/500 errors.
 */
public class GenericResponse {
    private boolean successful;
    private String status;
    private String title;
    private String message;
    /**
     * GenericResponseAction is in this package, so no import is needed.
     */
    private GenericResponseAction action;

    public boolean isSuccessful() {
        return successful;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public GenericResponseAction getAction() {
        return action;
    }
}
