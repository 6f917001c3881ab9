/*
 * Sets up the tutorial's first match. The player gets default strategies, with tutorial versions
 * for game start and the last card. The opponent moves automatically using the simple losing
 * strategies, so the player wins. Play then starts on the first tutorial board.
 */
package com.nortavel.game.revealgame.view;

import com.nortavel.game.revealgame.engine.AutoMove;
import com.nortavel.game.revealgame.engine.MoveStrategiesSetsKt;

class FirstMatchTutorialState implements TutorialState {
    @Override
    public void runState(GameTutorialActivity.PlayerMe playreMe, GameTutorialActivity.PlayerOpponent playerOpponent, GameTutorialActivity.GameController gameController, GameTutorialActivity gameTutorialActivity) {
        playreMe.setDefaultStrategies();
        playreMe.lastCardLivesStrategy = new LastCardLivesTutorialStrategy(gameTutorialActivity);
        playreMe.initStrategy = new InitGameFirstStrategy(gameTutorialActivity);
        playerOpponent.autoMove = new AutoMove(MoveStrategiesSetsKt.getSimpleLoseStrategies());
        gameController.start(playreMe,playerOpponent,gameTutorialActivity.getFirstBoard());
    }
}
