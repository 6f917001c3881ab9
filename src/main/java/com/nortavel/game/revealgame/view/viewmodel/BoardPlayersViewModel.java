/*
 * Exposes the current user and the opponent in one game as LiveData for a board screen. init loads
 * the game, then each game emission reloads the current user through a switchMap. Each user
 * emission then looks up the opponent by dropping that user's id from the game's two player ids.
 * getMe and getOpponent return null until init has run.
 */
package com.nortavel.game.revealgame.view.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.ViewModel;

import com.nortavel.game.revealgame.model.Game;
import com.nortavel.game.revealgame.model.User;
import com.nortavel.game.revealgame.view.repository.GameRepository;
import com.nortavel.game.revealgame.view.repository.UserRepository;

import java.util.ArrayList;
import java.util.List;

public class BoardPlayersViewModel extends ViewModel {

    private UserRepository userRepository;
    private GameRepository gameRepository;

    private LiveData<List<Integer>> playerIds;
    private LiveData<User> me;
    private LiveData<User> opponent;

    private LiveData<Game> game;

    public BoardPlayersViewModel() {
        userRepository = new UserRepository();
        gameRepository = new GameRepository();
    }

    /**
     * Guarded by the null check, so a repeated call keeps the streams built for the first game id.
     */
    public void init(String gameId) {
        if (this.game == null) {
            this.game = gameRepository.getGame(gameId);

            me = Transformations.switchMap(
                    getGame()
                    ,
                    game -> userRepository.getMe()
            );
            // getOpponentId reads the game's current value. That value is already set, since me
            // only switches after game has emitted.
            opponent = Transformations.switchMap(
                    me,
                    user -> userRepository.getPlayer(this.getOpponentId(user.getId()))
            );
        }


    }


    private LiveData<Game> getGame() {
        return game;
    }

    public LiveData<User> getMe() {
        return me;
    }

    public LiveData<User> getOpponent() {
        return opponent;
    }


    /**
     * ArrayList.remove(Object) drops the first element equal to meId: ids "a" and "b" with meId
     * "a" leave ["b"], and "b" is returned.
     */
    private String getOpponentId(String meId) {
        ArrayList<String> pIds = new ArrayList<String>();
        pIds.add(this.getGame().getValue().getPlayer1_id());
        pIds.add(this.getGame().getValue().getPlayer2_id());

        pIds.remove(meId);

        return pIds.get(0);
    }
}
