package com.belravel.common.android.bus.events;

/**
 * The user signed out of Ticketmaster (posted on the app RxBus).
 */
public class TicketMasterLogOutEvent {
}
