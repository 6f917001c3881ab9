/*
 * Converts a board that the server sends as a JSON array of rows into a Board of cards, and turns
 * a chosen row with card indexes into a move object to send back.
 */
package com.nortavel.game.revealgame.socketengine;

import android.util.Pair;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nortavel.game.revealgame.model.Board;
import com.nortavel.game.revealgame.model.Card;

/**
 * Translates information from server to format known to the board in the app or translate board information
 * to information that server understands. Json format example [[] [{"v":1},{"v":1},{"v":1},{"v":1}] [{"v":1},{"v":1}]]
 */
public class WebClientBoardMoveTranslator {

    public static Board translateBoard(JsonArray boardArray) {
        int x = boardArray.size();
        // The column count comes from the first row only. In the example above, x is 3 and y is 0,
        // even though later rows hold 4 and 2 cells; each row is still walked to its own length.
        // An empty array throws here.
        int y = boardArray.get(0).getAsJsonArray().size();
        Board board = new Board(x,y);

        for (int i = 0; i < x; i++) {
            JsonArray jRowArr = boardArray.get(i).getAsJsonArray();
            for (int j = 0; j < jRowArr.size(); j++) {
                JsonElement val = jRowArr.get(j);
                Card card = null;
                // A JSON null cell puts a null card at that position.
                if (!val.isJsonNull()) {
                    card = new Card();
                    // A "v" of 0 marks the card as revealed with no value; any other number gives
                    // a hidden card carrying that value.
                    if(val.getAsJsonObject().get("v").getAsInt() == 0) {
                        card.setRevealed(true);
                    } else {
                        card.setRevealed(false);
                        card.setValue(val.getAsJsonObject().get("v").getAsInt());
                    }

                    // The "b" field is optional and is left unset when absent.
                    if(val.getAsJsonObject().has("b")) {
                        card.setBold(val.getAsJsonObject().get("b").getAsBoolean());
                    }
                }
                board.putCard(card, i , j);
            }
        }

        return board;
    }

    /**
     * Builds a move message: {"move": [[row, index], ...]}
     */
    public static JsonObject translateMove(int row, int[] indexes) {
        JsonObject jsonObject = new JsonObject();
        JsonArray moves = new JsonArray();
        // For example, row 1 with indexes {0, 3} gives {"move":[[1,0],[1,3]]}; empty indexes give
        // an empty move array.
        for (int ind : indexes) {
            JsonArray cell = new JsonArray();
            cell.add(row);
            cell.add(ind);
            moves.add(cell);
        }
        jsonObject.add("move", moves);
        return jsonObject;
    }

    public static Pair<Integer, Integer> translateFromServer(int i, int j) {
        // Server coordinates are returned unchanged.
        return new Pair<>(i, j);
    }


    /**
     * Mirrors an index in range 0-4 around 2: 0=0, 1=1, 2=2, 3=1, 4=0
     */
    private static int indexMod(int i) {

        return 2 - Math.abs(i - 2);
    }

}
