/*
 * Decodes the "player_ready" key into ReadyPlayerNotificationResponse and passes only its
 * pair_player_id field to the listener.
 */
package com.nortavel.game.revealgame.web.socket;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.nortavel.game.revealgame.web.model.ReadyPlayerNotificationResponse;

public class RulePlayerReadyNotification implements Rule {

    private static String socketResponseName = "player_ready";

    Gson gson = new Gson();

    private Listener listener;

    public interface Listener{
        void action(String pairPlayerId);
    }

    public RulePlayerReadyNotification(Listener listener) {
        this.listener = listener;
    }

    @Override
    public String getName() {
        return socketResponseName;
    }

    @Override
    public void check(String name, JsonElement data) {
        // Any other fields Gson reads into the response are dropped here, and decoding requires
        // the value to be a JSON object.
        ReadyPlayerNotificationResponse response = gson.fromJson(data, ReadyPlayerNotificationResponse.class);
        listener.action(response.getPair_player_id());
    }
}
