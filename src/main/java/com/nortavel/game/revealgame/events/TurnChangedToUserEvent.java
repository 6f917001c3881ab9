/*
 * Event naming, by game ID, the game whose turn has passed to the user.
 */
package com.nortavel.game.revealgame.events;

public class TurnChangedToUserEvent {
    String gameId;
    public TurnChangedToUserEvent(String gameId) {
        this.gameId = gameId;
    }

    public String getGameId() {
        return gameId;
    }
}
