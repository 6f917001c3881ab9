/*
 * Holds one player's pairing entry in plain public fields, with no accessors.
 */
package com.nortavel.game.revealgame.web.model;

public class PlayerPairing {

    public String id;
    public int score;
    public boolean active;
    public String photo;
    public int level;
    public String name;
    public boolean bot;
}
