// Stand-in for the ticketing SDK's (Presence SDK) login API types. No registry serves the SDK.
package com.dranotix.presencesdk.login;

public class TMLoginApi {
    /** The two accounts a fan signs in to: the ticket host and the team's (Archtics) account. */
    public enum BackendName { HOST, ARCHTICS }

    public enum LoginMethod { MANUAL }
}
