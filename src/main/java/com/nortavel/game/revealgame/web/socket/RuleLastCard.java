/*
 * Decodes the "last_card" key into LastCardSocketResponse. It converts the card's server row and
 * column through WebClientBoardMoveTranslator.translateFromServer. It then reports the converted
 * position and both lives counts to the listener.
 */
package com.nortavel.game.revealgame.web.socket;

import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.nortavel.game.revealgame.socketengine.WebClientBoardMoveTranslator;
import com.nortavel.game.revealgame.web.model.LastCardSocketResponse;

public class RuleLastCard implements Rule {

    private static String socketResponseName = "last_card";

    Gson gson = new Gson();

    private Listener listener;

    public interface Listener{
        void action( int row, int col, int livesYou, int livesOpponent);
    }

    public RuleLastCard(Listener listener) {
        this.listener = listener;
    }

    @Override
    public String getName() {
        return socketResponseName;
    }

    @Override
    public void check(String name, JsonElement data) {
        LastCardSocketResponse response = gson.fromJson(data, LastCardSocketResponse.class);

        int row = response.getLast_card_rows().getRow();
        int col = response.getLast_card_rows().getColumn();

        // The translated Pair's first element is passed as the row and its second as the column.
        // The two lives values are taken from the response unchanged.
        Pair<Integer, Integer> result = WebClientBoardMoveTranslator.translateFromServer(row, col);

        int lives_you = response.getLives().getYou();
        int lives_opponent = response.getLives().getOpponent();

        listener.action(result.first, result.second, lives_you, lives_opponent);
    }
}
