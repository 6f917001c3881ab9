/*
 * Sets up the second tutorial match. It resets my player's strategies to the defaults, then swaps
 * in the second-tutorial last-card and opening strategies. The opponent gets an automatic move set
 * built from the simple lose strategies. Finally the controller starts on the second board with
 * the lives and turn held in simpleGameData.
 */
package com.nortavel.game.revealgame.view;

import com.nortavel.game.revealgame.engine.AutoMove;
import com.nortavel.game.revealgame.engine.MoveStrategiesSetsKt;

class SecondMatchTutorialState implements TutorialState {
    @Override
    public void runState(GameTutorialActivity.PlayerMe playreMe, GameTutorialActivity.PlayerOpponent playerOpponent,
                         GameTutorialActivity.GameController gameController, GameTutorialActivity gameTutorialActivity) {

        playreMe.setDefaultStrategies();
        playreMe.lastCardLivesStrategy = new LastCardSecondTutorialStrategy(gameTutorialActivity);
        playreMe.initStrategy = new InitGameSecondStrategy(gameTutorialActivity);
        playerOpponent.autoMove = new AutoMove(MoveStrategiesSetsKt.getSimpleLoseStrategies());
        gameController.start(playreMe, playerOpponent, gameTutorialActivity.getSecondBoard(), gameController.simpleGameData.getLives(),
                gameController.simpleGameData.getTurn());
    }
}
