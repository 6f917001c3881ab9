/*
 * Applies the engine's initial data to the screen: the board, whose turn it is, and both life
 * counts. Subclasses call this before adding their overlays.
 */
package com.nortavel.game.revealgame.view;

import com.nortavel.game.revealgame.engine.IdentityLiveMap;
import com.nortavel.game.revealgame.model.Board;

import java.util.Map;

class InitGameStrategy extends GameTutorialBaseStrategy {
	InitGameStrategy(GameTutorialActivity gameTutorialActivity) {
		super(gameTutorialActivity);
	}

	public void apply(Board board, boolean turn, Map<IdentityLiveMap.Keys, Integer> lives) {
		gameTutorialActivity.updateBoard(board);
		gameTutorialActivity.updateTurn(turn, !turn);
		// Lives are read by the YOU and OPPONENT keys, so the engine's map must use those keys.
		gameTutorialActivity.updateLives(lives.get(IdentityLiveMap.Keys.YOU), lives.get(IdentityLiveMap.Keys.OPPONENT));
	}
}
