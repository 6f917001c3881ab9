/*
 * Mutable holder of a player's game allowance: the player id, the number of available games, a
 * date_actualized timestamp and an unlimited flag. UserToLimit fills it from a User.
 */
package com.nortavel.game.revealgame.model;

import java.util.Date;

public class Limit {
    private String player_id;
    private int available_games;
    private Date date_actualized;
    /**
     * Starts false and stays false when the object is built by UserToLimit, which never sets it.
     */
    private boolean unlimited;
    public Limit() {
    }

    public String getPlayer_id() {
        return player_id;
    }

    public int getAvailable_games() {
        return available_games;
    }

    public Date getDate_actualized() {
        return date_actualized;
    }

    public boolean isUnlimited() {
        return unlimited;
    }

    public void setPlayer_id(String player_id) {
        this.player_id = player_id;
    }

    public void setAvailable_games(int available_games) {
        this.available_games = available_games;
    }

    public void setDate_actualized(Date date_actualized) {
        this.date_actualized = date_actualized;
    }

    public void setUnlimited(boolean unlimited) {
        this.unlimited = unlimited;
    }
}
