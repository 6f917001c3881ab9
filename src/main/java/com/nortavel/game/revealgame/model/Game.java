/*
 * Read-only holder of one game's state: both players' ids, names and remaining lives, a state and
 * a turn string, and the time left in milliseconds. Only getters are present, and no field is
 * assigned anywhere in this class.
 */
package com.nortavel.game.revealgame.model;

public class Game {
    private String id;
    private String player1_id;
    private String player2_id;
    private String player1_name;
    private String player2_name;
    private String state;
    private String turn;
    private int player1_lives;
    private int player2_lives;
    /**
     * Kept as a long, the usual Java type for millisecond counts, whose range goes far past what
     * an int can hold.
     */
    private long time_left_millis;

    public String getId() {
        return id;
    }

    public String getPlayer1_id() {
        return player1_id;
    }

    public String getPlayer2_id() {
        return player2_id;
    }

    public String getPlayer1_name() {
        return player1_name;
    }

    public String getPlayer2_name() {
        return player2_name;
    }

    public String getState() {
        return state;
    }

    public String getTurn() {
        return turn;
    }

    public int getPlayer1_lives() {
        return player1_lives;
    }

    public int getPlayer2_lives() {
        return player2_lives;
    }

    public long getTime_left_millis() {
        return time_left_millis;
    }
}
