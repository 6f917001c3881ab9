/*
 * Copies a User's id, available_games and date_actualized into a new Limit, leaving unlimited
 * false; a null user throws NullPointerException.
 */
package com.nortavel.game.revealgame.model.mapper;

import com.nortavel.game.revealgame.model.Limit;
import com.nortavel.game.revealgame.model.User;

public class UserToLimit {

    public static Limit getLimit(User user) {
        Limit limit = new Limit();
        limit.setAvailable_games(user.getAvailable_games());
        limit.setPlayer_id(user.getId());
        limit.setDate_actualized(user.getDate_actualized());
        return limit;
    }

}
