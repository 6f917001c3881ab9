/*
 * Base for tutorial strategies, holding the activity they draw on.
 */
package com.nortavel.game.revealgame.view;

class GameTutorialBaseStrategy {
	GameTutorialActivity gameTutorialActivity;
	GameTutorialBaseStrategy(GameTutorialActivity gameTutorialActivity){
		this.gameTutorialActivity = gameTutorialActivity;
	}
}
