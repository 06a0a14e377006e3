package com.belravel.common.android.bus.events;

/**
 * Ticketmaster SSO sign-out (posted on the app RxBus).
 */
public class TMSSOLogoutEvent {
}
