package com.belravel.common.android.bus.events;

/**
 * The user signed in to Ticketmaster (posted on the app RxBus).
 */
public class TicketMasterLogInEvent {
    /** Backend ordinal, or -1 when unknown. */
    public final int backendType;
    public final String userId;
    public final String firstName;
    public final String email;

    public TicketMasterLogInEvent(int backendType, String userId, String firstName, String email) {
        this.backendType = backendType;
        this.userId = userId;
        this.firstName = firstName;
        this.email = email;
    }
}
