/*
 * Event with no payload, asking the pairing service to stop.
 */
package com.nortavel.game.revealgame.events;

public class ServicePairingStopEvent {
    public ServicePairingStopEvent(){}
}
