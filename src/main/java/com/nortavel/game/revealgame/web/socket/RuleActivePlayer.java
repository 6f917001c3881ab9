/*
 * Handles the "player_active" key by decoding its value with Gson and passing the decoded
 * isOpponent flag to the listener.
 */
package com.nortavel.game.revealgame.web.socket;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.nortavel.game.revealgame.web.model.ActivePlayerSocketResponse;

public class RuleActivePlayer implements Rule {

    private static String socketResponseName = "player_active";

    Gson gson = new Gson();

    private RuleActivePlayer.Listener listener;

    public interface Listener{
        void action(boolean isOpponent);
    }

    public RuleActivePlayer(RuleActivePlayer.Listener listener) {
        this.listener = listener;
    }

    @Override
    public String getName() {
        return socketResponseName;
    }

    @Override
    public void check(String name, JsonElement data) {
        // Gson maps the value onto ActivePlayerSocketResponse, and only its opponent flag reaches
        // the listener.
        ActivePlayerSocketResponse response = gson.fromJson(data, ActivePlayerSocketResponse.class);
        listener.action(response.isOpponent());
    }
}
