/*
 * Forwards the "agree" key's value to the listener as a boolean.
 */
package com.nortavel.game.revealgame.web.socket;

import com.google.gson.JsonElement;

public class RuleAgreePlayAgain implements Rule {

    private static String socketResponseName = "agree";
    private Listener listener;

    public RuleAgreePlayAgain(Listener listener) {
        this.listener = listener;
    }

    public interface Listener{
        void action(boolean agree);
    }

    @Override
    public String getName() {
        return socketResponseName;
    }

    @Override
    public void check(String name, JsonElement data) {
        // getAsBoolean needs a primitive value; a JSON object value throws rather than reaching
        // the listener.
        listener.action(data.getAsBoolean());
    }
}
