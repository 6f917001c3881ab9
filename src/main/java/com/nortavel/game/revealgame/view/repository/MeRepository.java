/*
 * Loads the signed-in user from the web service into a shared MutableLiveData and reports failures
 * as event codes: the HTTP status, or -1 when the call itself fails. getMe creates that LiveData
 * and starts the request, and refreshMe repeats the request into the same object, so getMe must
 * run first. In either path a 401 answer falls through to register, which asks the server for the
 * user with a token from FirebaseAuthTokenSynchronizer and fills the same LiveData. On success the
 * user is both stored and handed to the UserCallback.
 */
package com.nortavel.game.revealgame.view.repository;

import android.arch.lifecycle.MutableLiveData;
import android.util.Log;

import com.nortavel.game.revealgame.MyApplication;
import com.nortavel.game.revealgame.firebase.FirebaseAuthTokenSynchronizer;
import com.nortavel.game.revealgame.model.User;
import com.nortavel.game.revealgame.view.archcomponents.EventLiveData;
import com.nortavel.game.revealgame.web.UserService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MeRepository {
    static final String tag = "MeRepository";
    /**
     * Created by getMe and reused by refreshMe and WebUserCallback; each getMe call replaces it.
     */
    MutableLiveData<User> data;

    public void refreshMe(EventLiveData<Integer> error, UserCallback userCallback) {
        getWebService().getUser().enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.isSuccessful()) {
                    data.setValue(response.body());
                    userCallback.call(response.body());
                } else if (response.code() == 401) {
                    // Unauthorized: this tries registering with a fresh token, and register's own
                    // result decides between success and error.
                    register(new FirebaseAuthTokenSynchronizer().getAuthToken(), data, error, userCallback);
                } else {
                    error.setEventValue(response.code());
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Log.i(tag, "" + t.getMessage());
                // -1 marks a transport failure rather than an HTTP status.
                error.setEventValue(-1);
            }
        });
    }

    public MutableLiveData<User> getMe(EventLiveData<Integer> error, UserCallback userCallback) {
        data = new MutableLiveData<>();

        getWebService().getUser().enqueue(new WebUserCallback(error, userCallback));

        return data;
    }

    /**
     * Takes the target LiveData as a parameter, so it writes wherever the caller points it; both
     * callers here pass the shared data field.
     */
    public void register(String token, MutableLiveData<User> data, EventLiveData<Integer> error, UserCallback userCallback) {
        getWebService()
                .register(token)
                .enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(Call<User> call, Response<User> response) {
                        if (response.isSuccessful()) {
                            data.setValue(response.body());
                            userCallback.call(response.body());
                        } else {
                            error.setEventValue(response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<User> call, Throwable t) {
                        Log.i(tag, "" + t.getMessage());
                        error.setEventValue(-1);
                    }
                });
    }

    public UserService getWebService() {
        return MyApplication.getUserService();
    }


    /**
     * Handles getMe's request and retries transport failures with a new callback carrying attempt
     * + 1.
     */
    class WebUserCallback implements Callback<User> {

        static final int maxAttempts = 2;
        EventLiveData<Integer> error;
        UserCallback userCallback;
        int attempt;

        WebUserCallback(EventLiveData<Integer> error, UserCallback userCallback) {
            this(error, userCallback, 0);
        }

        WebUserCallback(EventLiveData<Integer> error, UserCallback userCallback, int attempt) {
            this.error = error;
            this.userCallback = userCallback;
            this.attempt = attempt;
        }

        @Override
        public void onResponse(Call<User> call, Response<User> response) {
            if (response.isSuccessful()) {
                data.setValue(response.body());
                userCallback.call(response.body());
            } else if (response.code() == 401) {
                register(new FirebaseAuthTokenSynchronizer().getAuthToken(), data, error, userCallback);
            } else {
                error.setEventValue(response.code());
            }
        }

        @Override
        public void onFailure(Call<User> call, Throwable t) {
            Log.i(tag, "getMe() attempt" + attempt + " " + t.getMessage());
            // Attempts count from 0, so with maxAttempts 2 the request is sent three times
            // (attempts 0, 1 and 2) before -1 is reported; HTTP error responses are not retried.
            if (attempt == maxAttempts) {
                error.setEventValue(-1);
            } else {
                getWebService().getUser().enqueue(new WebUserCallback(error, userCallback, attempt + 1));
            }
        }
    }

}
