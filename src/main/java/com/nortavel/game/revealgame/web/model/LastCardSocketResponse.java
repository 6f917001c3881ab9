/*
 * Pairs the last card position with a lives value. With no setters, both fields can be filled only
 * by reflection.
 */
package com.nortavel.game.revealgame.web.model;

public class LastCardSocketResponse {
   private LastCardRowsSocketResponse last_card_rows;

   private LivesSocketResponse lives;

    public LastCardRowsSocketResponse getLast_card_rows() {
        return last_card_rows;
    }

    public LivesSocketResponse getLives() {
        return lives;
    }
}
