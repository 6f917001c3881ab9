/*
 * Keeps the player's display name in one lazily created MutableLiveData and updates it from the
 * web service. getName starts a refresh and returns that LiveData at once, so the name appears
 * only when the response arrives, and a failed refresh leaves the old value. changeName sends a
 * new name; on success it stores the name the server returns and sets success to true, and
 * otherwise it writes a message to errorText.
 */
package com.nortavel.game.revealgame.view.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.nortavel.game.revealgame.MyApplication;
import com.nortavel.game.revealgame.util.JsonUtil;
import com.nortavel.game.revealgame.web.UserService;
import com.nortavel.game.revealgame.web.model.NameResponse;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserNameRepository {
    MutableLiveData<String> data;

    public LiveData<String> getName() {
        refreshName();
        return getData();
    }

    /**
     * Created on first use, so callers and callbacks share one instance whichever method runs
     * first.
     */
    public MutableLiveData<String> getData() {
        if (data == null) {
            data = new MutableLiveData<>();
        }
        return data;
    }

    public void refreshName() {
        getWebService().getUserName().enqueue(new Callback<NameResponse>() {
            @Override
            public void onResponse(Call<NameResponse> call, Response<NameResponse> response) {
                if (response.isSuccessful()) {
                    getData().setValue(response.body().getName());
                }
            }

            @Override
            public void onFailure(Call<NameResponse> call, Throwable t) {

            }
        });
    }

    public void setNameValue(String name) {
        getData().setValue(name);
    }

    public void changeName(String name, MutableLiveData<Boolean> success, MutableLiveData<String> errorText) {
        getWebService().changeName(name).enqueue(new Callback<NameResponse>() {
            @Override
            public void onResponse(Call<NameResponse> call, Response<NameResponse> response) {
                if (response.isSuccessful()) {
                    getData().setValue(response.body().getName());
                    success.setValue(true);
                } else if (response.code() == 401) {
                    errorText.setValue("Authentication problem");
                } else if (response.code() == 403) {
                    // A 403 carries a JSON error body whose info element is shown as the message.
                    errorText.setValue(JsonUtil.getElementFromJsonString(response.errorBody(), "info"));
                } else {
                    // Other statuses show the code and the raw error body, for example 500
                    // followed by the body text; if reading the body fails, only the code is
                    // shown.
                    try {
                        errorText.setValue("" + response.code() + " " + response.errorBody().string());
                    } catch (IOException e) {
                        errorText.setValue("" + response.code());
                    }
                }
            }

            @Override
            public void onFailure(Call<NameResponse> call, Throwable t) {
                errorText.setValue("Could be problem with internet connections.");
            }
        });
    }

    public UserService getWebService() {
        return MyApplication.getUserService();
    }
}
