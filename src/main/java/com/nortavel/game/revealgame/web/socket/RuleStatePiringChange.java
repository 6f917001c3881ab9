/*
 * Forwards the "state" key's value to the listener as a string.
 */
package com.nortavel.game.revealgame.web.socket;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class RuleStatePiringChange implements Rule {

    private static String socketResponseName = "state";

    Gson gson = new Gson();

    private Listener listener;

    public interface Listener{
        void action(String state);
    }

    public RuleStatePiringChange(Listener listener) {
        this.listener = listener;
    }

    @Override
    public String getName() {
        return socketResponseName;
    }

    @Override
    public void check(String name, JsonElement data) {
        // The state text is passed on untouched, and getAsString throws if the value is an object.
        listener.action(data.getAsString());
    }
}
