/*
 * Sends the Firebase messaging token to the backend and records success in a boolean
 * shared-preferences flag. sendFirebaseToken skips null tokens and skips any call while the flag
 * is true. The shared callback sets the flag only on a successful response, so errors leave it
 * false and a later send tries again. forceSynchronizeToken clears the flag first so that its send
 * always goes out.
 */
package com.nortavel.game.revealgame.firebase;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.nortavel.game.revealgame.MyApplication;
import com.nortavel.game.revealgame.R;
import com.nortavel.game.revealgame.web.UserService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FirebaseFCMTokenSynchronizer {

    public void setPrefTokenSynchronized(Boolean isSynchro) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(MyApplication.getInstance().getString(R.string.is_firebase_synchronized), isSynchro);
        editor.commit();
    }

    /**
     * This defaults to false, so the first send after install is never skipped.
     */
    public Boolean isFireBaseSynchronized() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
        return sharedPref.getBoolean(MyApplication.getInstance().getString(R.string.is_firebase_synchronized), false);
    }

    public void sendFirebaseToken(String firebaseToken) {
        if (firebaseToken != null && !isFireBaseSynchronized()) {
            UserService userService = MyApplication.getUserService();
            Call<Void> call = userService.firebase(firebaseToken);
            call.enqueue(sendFirebaseTokenCallback);
        }
    }

    public void forceSynchronizeToken(String token) {
        setPrefTokenSynchronized(false);
        sendFirebaseToken(token);
    }

    /**
     * One callback instance is shared by every enqueued call and keeps no per-call state.
     */
    Callback<Void> sendFirebaseTokenCallback = new Callback<Void>(){
        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
            if (response.isSuccessful()) {
                setPrefTokenSynchronized(true);
            } else {
                if (response.code() == 401) {
                    // TODO: invalid token error handling
                }
            }
        }

        @Override
        public void onFailure(Call<Void> call, Throwable t) {
            // Network failures are only logged, and the flag stays false.
            Log.d("Error", "" + t.getMessage());
        }
    };
}
