package com.nortavel.game.revealgame.socketengine;

/**
 * Receives socket events; onMessage gets the raw text frame.
 */
public interface SimpleSocketClientListener {

    void onMessage(String string);

    void onOpen();

    void onClose();
}
