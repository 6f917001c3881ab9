/*
 * Event with no payload, signalling that the pairing connection opened.
 */
package com.nortavel.game.revealgame.events;

public class PairingConnectionOpenEvent {
    public PairingConnectionOpenEvent(){

    }
}
