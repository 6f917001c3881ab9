/*
 * Event reporting a closed connection, tagged with the hash that identifies its socket.
 */
package com.nortavel.game.revealgame.events;

public class ConnectionCloseEvent {
    int socketHash;

    public ConnectionCloseEvent(int socketHash){
        this.socketHash = socketHash;
    }

    public int getSocketHash() {
        return socketHash;
    }
}
