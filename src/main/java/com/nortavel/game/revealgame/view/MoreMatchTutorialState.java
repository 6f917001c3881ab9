/*
 * Sets up one tutorial stage as a normal match. The player gets default strategies and the
 * normal-game last-card rule, and the opponent moves by the simple-win strategies.
 */
package com.nortavel.game.revealgame.view;

import com.nortavel.game.revealgame.engine.AutoMove;
import com.nortavel.game.revealgame.engine.MoveStrategiesSetsKt;

class MoreMatchTutorialState implements  TutorialState{

    @Override
    public void runState(GameTutorialActivity.PlayerMe playreMe, GameTutorialActivity.PlayerOpponent playerOpponent,GameTutorialActivity.GameController gameController,GameTutorialActivity gameTutorialActivity) {
        playreMe.setDefaultStrategies();
        playreMe.lastCardLivesStrategy=new LastCardNormalGameStrategy(gameTutorialActivity);
        playerOpponent.autoMove=new AutoMove(MoveStrategiesSetsKt.getSimpleWinStrategies());
        // Starts on the third board, carrying over the lives and turn from simpleGameData.
        gameController.start(playreMe,playerOpponent,gameTutorialActivity.getThirdBoard(),gameController.simpleGameData.getLives(),gameController.simpleGameData.getTurn());

    }

}
