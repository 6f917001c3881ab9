/*
 * Decodes the "start_play_again" key into StartPlayAgainResponse and passes its game_id to the
 * listener.
 */
package com.nortavel.game.revealgame.web.socket;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.nortavel.game.revealgame.web.model.StartPlayAgainResponse;

public class RuleStartPlayAgain implements Rule {

    private static String socketResponseName = "start_play_again";

    Gson gson = new Gson();

    private Listener listener;

    public interface Listener{
        void action(String gameId);
    }

    public RuleStartPlayAgain(Listener listener) {
        this.listener = listener;
    }

    @Override
    public String getName() {
        return socketResponseName;
    }

    @Override
    public void check(String name, JsonElement data) {
        // Unlike the plain "game_id" rule, the id here is inside a JSON object, so Gson must
        // decode it before the listener runs.
        StartPlayAgainResponse response = gson.fromJson(data, StartPlayAgainResponse.class);
        listener.action(response.getGame_id());
    }
}
