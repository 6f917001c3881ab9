/*
 * Event object carrying one text message to send to the server.
 */
package com.nortavel.game.revealgame.events;

public class SendMessageEvent {
    String message;

    public SendMessageEvent(String message){
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
