/*
 * Carries the game_id string, with a plain getter and setter.
 */
package com.nortavel.game.revealgame.web.model;

public class StartPlayAgainResponse {
    private String game_id;

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }
}
