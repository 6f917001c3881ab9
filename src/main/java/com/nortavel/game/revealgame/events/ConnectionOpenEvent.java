/*
 * Event reporting an opened connection, tagged with the hash that identifies its socket.
 */
package com.nortavel.game.revealgame.events;

public class ConnectionOpenEvent {
    int socketHash;

    public ConnectionOpenEvent(int socketHash){
        this.socketHash = socketHash;
    }

    public int getSocketHash() {
        return socketHash;
    }
}
