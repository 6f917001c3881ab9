/*
 * Fetches one game by id from the app-wide UserService. getGame returns a new, empty
 * MutableLiveData at once and enqueues the request; the response body is set on it later, and a
 * failed call leaves it unset.
 */
package com.nortavel.game.revealgame.view.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.nortavel.game.revealgame.MyApplication;
import com.nortavel.game.revealgame.model.Game;
import com.nortavel.game.revealgame.web.UserService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GameRepository {
    public LiveData<Game> getGame(String gameId) {
        MutableLiveData<Game> data = new MutableLiveData<>();

        getWebService()
                .getGame(gameId)
                .enqueue(new Callback<Game>() {
                    @Override
                    public void onResponse(Call<Game> call, Response<Game> response) {
                        // The body is null when the status is not successful, so observers may
                        // receive null.
                        data.setValue(response.body());
                    }

                    @Override
                    public void onFailure(Call<Game> call, Throwable t) {

                    }
                });

        return data;
    }

    public UserService getWebService() {
        return MyApplication.getUserService();
    }

}
