/*
 * Carries only a pair_player_id string, under the same underscore name used in
 * PlayersPairingResponse.
 */
package com.nortavel.game.revealgame.web.model;

public class ReadyPlayerNotificationResponse {
    private String pair_player_id;

    public String getPair_player_id() {
        return pair_player_id;
    }

    public void setPair_player_id(String pair_player_id) {
        this.pair_player_id = pair_player_id;
    }
}
