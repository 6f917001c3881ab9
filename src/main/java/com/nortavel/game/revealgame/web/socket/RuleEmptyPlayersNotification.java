/*
 * Signals the listener whenever an "empty_players" key is present in a message body.
 */
package com.nortavel.game.revealgame.web.socket;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class RuleEmptyPlayersNotification implements Rule {

    private static String socketResponseName = "empty_players";

    Gson gson = new Gson();

    private Listener listener;

    public interface Listener{
        void action();
    }

    public RuleEmptyPlayersNotification(Listener listener) {
        this.listener = listener;
    }

    @Override
    public String getName() {
        return socketResponseName;
    }

    @Override
    public void check(String name, JsonElement data) {
        // The value is ignored, so the key's presence alone triggers the callback, whatever it
        // holds.
        listener.action();
    }
}
