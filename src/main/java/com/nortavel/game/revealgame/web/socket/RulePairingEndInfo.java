/*
 * Forwards the "end_info" key's value to the listener as a string.
 */
package com.nortavel.game.revealgame.web.socket;

import com.google.gson.JsonElement;

public class RulePairingEndInfo implements Rule {

    private static String socketResponseName = "end_info";
    private Listener listener;

    public interface Listener{
        void action(String info);
    }

    public RulePairingEndInfo(Listener listener) {
        this.listener = listener;
    }

    @Override
    public String getName() {
        return socketResponseName;
    }

    @Override
    public void check(String name, JsonElement data) {
        // getAsString also accepts numbers and booleans and gives their text, but an object value
        // throws.
        listener.action(data.getAsString());
    }
}
