/*
 * Receives the user loaded or registered by MeRepository.
 */
package com.nortavel.game.revealgame.view.repository;

import com.nortavel.game.revealgame.model.User;

public interface UserCallback {
    void call(User user);
}
