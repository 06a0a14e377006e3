/*
 * A generic server answer extended with the token that authentication returns.
 */
package com.belravel.concessions.core.data.model.response;

public class AuthenticateWithSystemResponse extends GenericResponse {
    private String token;

    public String getToken() {
        return token;
    }
}
