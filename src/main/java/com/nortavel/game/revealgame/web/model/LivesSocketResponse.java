package com.nortavel.game.revealgame.web.model;

/**
 * Lives of this player (you) and of the opponent; 0 when absent.
 */
public class LivesSocketResponse {
    private int you;
    private int opponent;

    public int getYou() {
        return you;
    }

    public int getOpponent() {
        return opponent;
    }
}
