/*
 * Event with no payload, signalling that the pairing connection closed.
 */
package com.nortavel.game.revealgame.events;

public class PairingConnectionCloseEvent {
    public PairingConnectionCloseEvent(){

    }
}
