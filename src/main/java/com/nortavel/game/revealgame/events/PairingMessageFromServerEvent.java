/*
 * Event object carrying one text message received over the pairing connection.
 */
package com.nortavel.game.revealgame.events;

public class PairingMessageFromServerEvent {
    String message;
    public PairingMessageFromServerEvent(String s) {
        message = s;
    }

    public String getMessage() {
        return message;
    }
}
