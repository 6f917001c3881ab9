package com.nortavel.game.revealgame.web.model;

import com.nortavel.game.revealgame.model.User;

import java.util.List;

/**
 * First page of the ranking, the calling user and that user's position in it.
 */
public class RankingStartRestResponse {
    private List<User> first_slice;
    private User user;
    private int pos;

    public List<User> getFirst_slice() {
        return first_slice;
    }

    public User getUser() {
        return user;
    }

    public int getPos() {
        return pos;
    }
}
