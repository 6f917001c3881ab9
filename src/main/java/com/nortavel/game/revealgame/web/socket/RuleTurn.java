/*
 * Decodes the "turn" key into TurnSocketResponse and reports the you and opponent flags to the
 * listener.
 */
package com.nortavel.game.revealgame.web.socket;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.nortavel.game.revealgame.web.model.TurnSocketResponse;

public class RuleTurn implements Rule {

    private static String socketResponseName = "turn";

    Gson gson = new Gson();

    private Listener listener;

    public interface Listener{
        void action(boolean you, boolean opponent);
    }

    public RuleTurn(Listener listener) {
        this.listener = listener;
    }

    @Override
    public String getName() {
        return socketResponseName;
    }

    @Override
    public void check(String name, JsonElement data) {
        TurnSocketResponse response = gson.fromJson(data, TurnSocketResponse.class);
        // Both flags are sent in one call, so the listener sees them as a single update, you first
        // and then opponent.
        listener.action(response.isYou(), response.isOpponent());
    }
}
