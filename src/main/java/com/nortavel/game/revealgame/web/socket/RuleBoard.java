/*
 * Turns the "board" key's JSON array into a Board through WebClientBoardMoveTranslator and hands
 * it to the listener.
 */
package com.nortavel.game.revealgame.web.socket;

import com.google.gson.JsonElement;
import com.nortavel.game.revealgame.model.Board;
import com.nortavel.game.revealgame.socketengine.WebClientBoardMoveTranslator;

public class RuleBoard implements Rule {

    private static String socketResponseName = "board";

    private Listener listener;

    public interface Listener{
        void action(Board board);
    }

    public RuleBoard(Listener listener) {
        this.listener = listener;
    }

    @Override
    public String getName() {
        return socketResponseName;
    }

    @Override
    public void check(String name, JsonElement data) {
        // getAsJsonArray throws IllegalStateException when the value is not an array, so the
        // listener is not called then.
        Board board = WebClientBoardMoveTranslator.translateBoard(data.getAsJsonArray());
        listener.action(board);
    }
}
