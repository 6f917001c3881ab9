package com.nortavel.game.revealgame.view;

import com.nortavel.game.revealgame.engine.AutoMove;
import com.nortavel.game.revealgame.engine.MoveStrategiesSetsKt;

class SecondMatchTutorialState implements TutorialState {
    @Override
    public void runState(GameTutorialActivity.PlayerMe playreMe, GameTutorialActivity.PlayerOpponent playerOpponent,
                         GameTutorialActivity.GameController gameController, GameTutorialActivity ac) {

        // Defaults are reset first so the two tutorial strategies assigned next are not
        // overwritten.
        playreMe.setDefaultStrategies();
        playreMe.lastCardLivesStrategy = new LastCardSecondTutorialStrategy(ac);
        playreMe.initStrategy = new InitGameSecondStrategy(ac);
        // The opponent plays losing moves. Lives and turn are carried over from simpleGameData.
        playerOpponent.autoMove = new AutoMove(MoveStrategiesSetsKt.getSimpleLoseStrategies());
        gameController.start(playreMe, playerOpponent, ac.getSecondBoard(), gameController.simpleGameData.getLives(),
                gameController.simpleGameData.getTurn());
    }
}
