package com.nortavel.game.revealgame.view;

/**
 * One scripted tutorial match: sets up both players' strategies and starts the match.
 */
interface TutorialState {
    void runState(GameTutorialActivity.PlayerMe playreMe, GameTutorialActivity.PlayerOpponent playerOpponent,
                  GameTutorialActivity.GameController gameController, GameTutorialActivity gameTutorialActivity);
}
