/*
 * Sets up and starts the third tutorial match: the player gets default strategies plus its own
 * last-card and opening strategies, and the opponent switches to win strategies.
 */
package com.nortavel.game.revealgame.view;

import com.nortavel.game.revealgame.engine.AutoMove;
import com.nortavel.game.revealgame.engine.MoveStrategiesSetsKt;

class ThirdMatchTutorialState implements TutorialState {
    @Override
    public void runState(GameTutorialActivity.PlayerMe playreMe, GameTutorialActivity.PlayerOpponent playerOpponent,
                         GameTutorialActivity.GameController gameController, GameTutorialActivity gameTutorialActivity) {
        // Defaults come first, so the two assignments below are the final values of those fields.
        playreMe.setDefaultStrategies();
        playreMe.lastCardLivesStrategy = new LastCardNormalGameStrategy(gameTutorialActivity);
        playreMe.initStrategy = new InitGameThirdStrategy(gameTutorialActivity);
        // The opponent now plays to win. Lives and turn are carried over from simpleGameData.
        playerOpponent.autoMove = new AutoMove(MoveStrategiesSetsKt.getSimpleWinStrategies());
        // Starts the match on the tutorial's third board.
        gameController.start(playreMe, playerOpponent, gameTutorialActivity.getThirdBoard(), gameController.simpleGameData.getLives(),
                gameController.simpleGameData.getTurn());
    }
}
