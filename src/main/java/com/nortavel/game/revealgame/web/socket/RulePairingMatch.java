/*
 * Forwards the "game_id" key's value, read as a string, to the listener as the game id.
 */
package com.nortavel.game.revealgame.web.socket;

import com.google.gson.JsonElement;

public class RulePairingMatch implements Rule {

    private static String socketResponseName = "game_id";
    private Listener listener;

    public interface Listener{
        void action(String gameId);
    }

    public RulePairingMatch(Listener listener) {
        this.listener = listener;
    }

    @Override
    public String getName() {
        return socketResponseName;
    }

    @Override
    public void check(String name, JsonElement data) {
        // A numeric id is passed on as its text by getAsString.
        listener.action(data.getAsString());
    }
}
