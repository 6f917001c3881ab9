/*
 * Event object carrying one text message to send over the pairing connection.
 */
package com.nortavel.game.revealgame.events;

public class PairingSendMessageEvent {
    String message;

    public PairingSendMessageEvent(String message){
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
