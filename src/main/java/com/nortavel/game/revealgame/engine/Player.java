/*
 * Callbacks that deliver game state to a player: the initial board and turn, board updates, the
 * last card with both sides' values, text info, and the end result with winner and points.
 */
package com.nortavel.game.revealgame.engine;

import android.support.v4.util.Pair;

import com.nortavel.game.revealgame.model.Board;

import java.util.Map;

public interface Player {
    void postLastCardAndLives(Pair<Integer, Integer> lastCard, Map<IdentityLiveMap.Keys,Integer> identityLiveMap);
    void postInitData(Board initBoard, boolean yourTurn, Map<IdentityLiveMap.Keys,Integer> identityLiveMap);
    void postBoard(Board board, boolean opponentMove);
    void postInfo(String info);
    void postEnd(Pair lastCard, Map<IdentityLiveMap.Keys,Integer> identityLiveMap, boolean youWin, int points);
}
