/*
 * Holds two separate turn flags, you and opponent. Nothing ties them together, so both may be
 * false, and both are false until set.
 */
package com.nortavel.game.revealgame.web.model;

public class TurnSocketResponse {
    private boolean you;
    private boolean opponent;

    public boolean isYou() {
        return you;
    }

    public void setYou(boolean you) {
        this.you = you;
    }

    public boolean isOpponent() {
        return opponent;
    }

    public void setOpponent(boolean opponent) {
        this.opponent = opponent;
    }
}
