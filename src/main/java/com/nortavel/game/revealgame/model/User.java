/*
 * Holds a player's profile and progress, with most values kept as strings, plus an int
 * available_games count and a date_actualized Date. Only getters and a no-argument constructor are
 * present, so this class never assigns any field.
 */
package com.nortavel.game.revealgame.model;

import java.io.Serializable;
import java.util.Date;

/**
 * No serialVersionUID is declared, so Java serialization computes one from the class shape, and
 * changing the fields changes it.
 */
public class User implements Serializable {
    private String name;
    private String id;
    private String score;
    private String photo_url;
    private String game_count;
    private String index;
    private String level;
    private String exp;
    private String exp_end;
    /**
     * This field and date_actualized, together with id, are the values copied into a Limit by
     * UserToLimit.getLimit.
     */
    private int available_games;
    private Date date_actualized;

    public User() {

    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getScore() {
        return score;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public String getGame_count() {
        return game_count;
    }

    public String getIndex() {
        return index;
    }

    public String getLevel() {
        return level;
    }

    public String getExp() {
        return exp;
    }

    public String getExp_end() {
        return exp_end;
    }

    public int getAvailable_games() {
        return available_games;
    }

    public Date getDate_actualized() {
        return date_actualized;
    }
}
