/*
 * Default handling of a reveal's result: logs it, marks the last revealed card on the board view
 * and updates both life counts. Subclasses call it as their first or last step.
 */
package com.nortavel.game.revealgame.view;

import android.support.v4.util.Pair;
import android.util.Log;

import com.nortavel.game.revealgame.engine.IdentityLiveMap;

import java.util.Map;

class LastCardLivesStrategy extends GameTutorialBaseStrategy {
	LastCardLivesStrategy(GameTutorialActivity gameTutorialActivity) {
		super(gameTutorialActivity);
	}

	public void apply(Pair<Integer, Integer> lastCard, Map<IdentityLiveMap.Keys, Integer> lives) {
		//position 0 row 1 col

		Log .i("TUTORIAL","update last card");
		// first is the row and second the column, the same order LastCardLivesTutorialStrategy
		// uses for Y and X.
		gameTutorialActivity.bonesViewController.updateLastCard(lastCard.first, lastCard.second);
		gameTutorialActivity.updateLivesLastCard(lives.get(IdentityLiveMap.Keys.YOU), lives.get(IdentityLiveMap.Keys.OPPONENT));
	}
}
