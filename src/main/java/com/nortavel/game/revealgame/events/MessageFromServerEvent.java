/*
 * Event object carrying one text message received from the server.
 */
package com.nortavel.game.revealgame.events;

public class MessageFromServerEvent {
    String message;
    public MessageFromServerEvent(String s) {
        message = s;
    }

    public String getMessage() {
        return message;
    }
}
