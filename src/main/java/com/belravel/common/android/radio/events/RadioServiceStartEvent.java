package com.belravel.common.android.radio.events;

/**
 * Posted on the app RxBus when live radio starts, so other players stop.
 */
public class RadioServiceStartEvent {
}
