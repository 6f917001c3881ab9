/*
 * Applies each result and then always starts the next tutorial state after 1300 ms, whatever the
 * remaining lives.
 */
package com.nortavel.game.revealgame.view;

import android.os.Handler;
import android.support.v4.util.Pair;

import com.nortavel.game.revealgame.engine.IdentityLiveMap;

import java.util.Map;

class LastCardSecondTutorialStrategy extends LastCardLivesStrategy {
	LastCardSecondTutorialStrategy(GameTutorialActivity gameTutorialActivity) {
		super(gameTutorialActivity);
	}

	public void apply(Pair<Integer, Integer> lastCard, Map<IdentityLiveMap.Keys, Integer> lives) {
		// The result is shown before the delay, so the board updates before the state changes.
		super.apply(lastCard,lives);
		Handler handler = new Handler();
		handler.postDelayed(()->gameTutorialActivity.tutorialStateController.nextState(),1300);
	}
}
