package com.nortavel.game.revealgame.view.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.nortavel.game.revealgame.MyApplication;
import com.nortavel.game.revealgame.model.User;
import com.nortavel.game.revealgame.web.UserService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserRepository {
    /**
     * Returns at once with an empty LiveData; the current user is set when the call succeeds.
     */
    public LiveData<User> getMe() {
        MutableLiveData<User> data = new MutableLiveData<>();
        getWebService().getUser().enqueue(new UserToLiveData(data));
        return data;
    }

    /**
     * Returns at once with an empty LiveData; the player is set when the call succeeds.
     */
    public LiveData<User> getPlayer(String id) {
        MutableLiveData<User> data = new MutableLiveData<>();
        getWebService().getPlayer(id).enqueue(new UserToLiveData(data));
        return data;
    }

    public UserService getWebService() {
        return MyApplication.getUserService();
    }

    /**
     * A failed call leaves the value unset.
     */
    static class UserToLiveData implements Callback<User> {
        MutableLiveData<User> data;

        UserToLiveData(MutableLiveData<User> data) {
            this.data = data;
        }

        @Override
        public void onResponse(Call<User> call, Response<User> response) {
            if (response.isSuccessful()) {
                data.setValue(response.body());
            }
        }

        @Override
        public void onFailure(Call<User> call, Throwable t) {
        }
    }
}
