package com.nortavel.game.revealgame.view.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.nortavel.game.revealgame.MyApplication;
import com.nortavel.game.revealgame.model.Game;
import com.nortavel.game.revealgame.web.UserService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One LiveData holds the games; getGames and refreshGames both fetch into it.
 */
public class GamesRepository {
    MutableLiveData<List<Game>> data;

    public LiveData<List<Game>> getGames(String userId) {
        refreshGames(userId);
        return getData();
    }

    public MutableLiveData<List<Game>> getData() {
        if (data == null) {
            data = new MutableLiveData<>();
        }
        return data;
    }

    /**
     * A failed call leaves the previous list.
     */
    public void refreshGames(String userId) {
        getWebService().getGames(userId).enqueue(new Callback<List<Game>>() {
            @Override
            public void onResponse(Call<List<Game>> call, Response<List<Game>> response) {
                if (response.isSuccessful()) {
                    getData().setValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<List<Game>> call, Throwable t) {
            }
        });
    }

    public UserService getWebService() {
        return MyApplication.getUserService();
    }
}
