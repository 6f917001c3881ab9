/*
 * Decodes the "lives" key with Gson and reports the you and opponent counts to the listener, in
 * that order.
 */
package com.nortavel.game.revealgame.web.socket;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.nortavel.game.revealgame.web.model.LivesSocketResponse;

public class RuleLives implements Rule {

    private static String socketResponseName = "lives";

    Gson gson = new Gson();

    private Listener listener;

    public interface Listener{
        void action(int you, int opponent);
    }

    public RuleLives(Listener listener) {
        this.listener = listener;
    }

    @Override
    public String getName() {
        return socketResponseName;
    }

    @Override
    public void check(String name, JsonElement data) {
        // The value must be a JSON object matching LivesSocketResponse; otherwise Gson throws and
        // the listener is skipped.
        LivesSocketResponse response = gson.fromJson(data, LivesSocketResponse.class);
        listener.action(response.getYou(), response.getOpponent());
    }
}
