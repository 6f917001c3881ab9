/*
 * Carries the name that getUserName and changeName return from /me/name.
 */
package com.nortavel.game.revealgame.web.model;

public class NameResponse {
    private String name;

    public String getName() {
        return name;
    }
}
