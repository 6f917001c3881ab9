/*
 * Holds a single opponent flag taken from a socket message, with a getter and a setter.
 */
package com.nortavel.game.revealgame.web.model;

public class ActivePlayerSocketResponse {
    private boolean opponent;

    public boolean isOpponent() {
        return opponent;
    }

    public void setOpponent(boolean opponent) {
        this.opponent = opponent;
    }
}
