/*
 * Carries a status code, an optional message and an optional authentication-required payload as
 * one event. Subscribers switch on the code constants. The authentication screen, for example,
 * parses the message of 400 and 500 events as GenericResponse JSON.
 */
package com.belravel.concessions.core.data.event;

import com.belravel.concessions.core.data.model.response.AuthenticationRequiredResponse;

public final class NetworkEvent {
    public static final int BAD_REQUEST = 400;
    public static final int UNAUTHORIZED = 401;
    public static final int FORBIDDEN = 403;
    public static final int INTERNAL_SERVER_ERROR = 500;

    private final int mCode;

    /**
     * Null unless one of the longer constructors set it.
     */
    private String mMessage;

    private AuthenticationRequiredResponse mAuthenticationRequiredResponse;

    public NetworkEvent(final int code){
        mCode = code;
    }

    public NetworkEvent(final int code, final String message){
        this(code);
        mMessage = message;
    }

    public NetworkEvent(final int code, final String message, final AuthenticationRequiredResponse authenticationRequiredResponse){
        this(code, message);
        mAuthenticationRequiredResponse = authenticationRequiredResponse;
    }

    public int getCode(){
        return mCode;
    }

    public String getMessage(){
        return mMessage;
    }

    /**
     * Reads through the stored response, so this needs an event built with the three-argument
     * constructor and a non-null response; with either of the other constructors the field is
     * null.
     */
    public String getRequiredAuthenticationType(){
        return mAuthenticationRequiredResponse.getRequiredAuthenticationType();
    }

    public AuthenticationRequiredResponse getAuthenticationRequiredResponse(){
        return mAuthenticationRequiredResponse;
    }
}
