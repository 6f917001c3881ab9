/*
 * Handler contract: getName picks a message-body key, and check receives that key's JSON value.
 */
package com.nortavel.game.revealgame.web.socket;

import com.google.gson.JsonElement;

public interface Rule {
    void check(String name, JsonElement data);
    String getName();
}
