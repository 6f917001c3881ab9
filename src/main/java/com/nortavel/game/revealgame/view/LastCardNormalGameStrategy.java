/*
 * Applies each result and, while every life count is at least 1, starts the next tutorial state
 * after 1300 ms. Once any count drops below 1 it only applies the result, so the match ends
 * instead of moving on. Example: lives of 1 and 0 return early.
 */
package com.nortavel.game.revealgame.view;

import android.os.Handler;
import android.support.v4.util.Pair;

import com.nortavel.game.revealgame.engine.IdentityLiveMap;

import java.util.Map;

class LastCardNormalGameStrategy extends LastCardLivesStrategy {
	LastCardNormalGameStrategy(GameTutorialActivity gameTutorialActivity) {
		super(gameTutorialActivity);
	}

	public void apply(Pair<Integer, Integer> lastCard, Map<IdentityLiveMap.Keys, Integer> lives) {
		super.apply(lastCard,lives);
		// A single value below 1 stops the advance.
		for(Integer live : lives.values()){
			if(live<1){
				return;
			}
		}
		Handler handler = new Handler();
		handler.postDelayed(()->gameTutorialActivity.tutorialStateController.nextState(),1300);
	}
}
