/*
 * Forwards the "info" key's value to the listener as a string.
 */
package com.nortavel.game.revealgame.web.socket;

import com.google.gson.JsonElement;

public class RuleInfo implements Rule {

    private static String socketResponseName = "info";
    private Listener listener;

    public interface Listener{
        void action(String info);
    }

    public RuleInfo(Listener listener) {
        this.listener = listener;
    }

    @Override
    public String getName() {
        return socketResponseName;
    }

    @Override
    public void check(String name, JsonElement data) {
        // SocketResponseProcessing fills this key with raw body text when the body is not an
        // object, so the string may carry JSON quotes.
        listener.action(data.getAsString());
    }
}
