/*
 * Decodes the "players_data" key into PlayersPairingResponse and gives the listener both the
 * players array and the pair_player_id from that one message.
 */
package com.nortavel.game.revealgame.web.socket;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.nortavel.game.revealgame.web.model.PlayerPairing;
import com.nortavel.game.revealgame.web.model.PlayersPairingResponse;

public class RulePlayersPairing implements Rule {

    private static String socketResponseName = "players_data";

    Gson gson = new Gson();

    private Listener listener;

    public interface Listener{
        void action(PlayerPairing[] players, String pairPlayerId);
    }

    public RulePlayersPairing(Listener listener) {
        this.listener = listener;
    }

    @Override
    public String getName() {
        return socketResponseName;
    }

    @Override
    public void check(String name, JsonElement data) {
        // Both listener arguments come from a single decode, so they always describe the same
        // message.
        PlayersPairingResponse playersPairingResponse = gson.fromJson(data, PlayersPairingResponse.class);
        listener.action(playersPairingResponse.getPlayers(), playersPairingResponse.getPair_player_id());
    }
}
