/*
 * Pairs a pair_player_id with an array of PlayerPairing entries. The underscore field names are
 * kept as they stand, so a reflective mapper looks up keys spelled exactly that way.
 */
package com.nortavel.game.revealgame.web.model;

public class PlayersPairingResponse {
    private String pair_player_id;
    private PlayerPairing[] players;

    public String getPair_player_id() {
        return pair_player_id;
    }

    public void setPair_player_id(String pair_player_id) {
        this.pair_player_id = pair_player_id;
    }

    public PlayerPairing[] getPlayers() {
        return players;
    }

    public void setPlayers(PlayerPairing[] players) {
        this.players = players;
    }
}
