/*
 * Callbacks that SimpleSocketClientAdapter uses to pass socket events to its owner.
 */
package com.nortavel.game.revealgame.socketengine;

public interface SimpleSocketClientListener {

    void onMessage(String message);

    void onOpen();

    void onClose();
}
