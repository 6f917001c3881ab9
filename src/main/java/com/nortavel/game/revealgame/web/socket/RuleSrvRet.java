/*
 * Reads the "srvret" key as a string and calls the listener's paired or unpaired callback to
 * match.
 */
package com.nortavel.game.revealgame.web.socket;

import com.google.gson.JsonElement;

public class RuleSrvRet implements Rule {

    private static String socketResponseName = "srvret";
    private Listener listener;

    public interface Listener{
        void action_paired();
        void action_unpaired();
    }

    public RuleSrvRet(Listener listener) {
        this.listener = listener;
    }

    @Override
    public String getName() {
        return socketResponseName;
    }

    @Override
    public void check(String name, JsonElement data) {

        // Only the exact strings "unpaired" and "paired" trigger a callback, and any other value
        // is silently ignored.
        if(data.getAsString().equals("unpaired")){
            listener.action_unpaired();
        }else if(data.getAsString().equals("paired")){
            listener.action_paired();
        }
    }
}
