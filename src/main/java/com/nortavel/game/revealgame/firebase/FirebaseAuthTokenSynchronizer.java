/*
 * Keeps the Firebase ID token, which the app uses as its auth token, in default shared preferences
 * and swaps it on the backend when it changes. refreshToken gets an ID token from the current
 * Firebase user. updateAuthToken compares it with the stored token and, only when they differ,
 * sends both through UserService. SendFirebaseTokenAuthCallback stores the new token only after a
 * successful response. Every store or removal calls MyApplication.refreshUserService, and
 * OnTokenRefreshedListener reports the outcome.
 */
package com.nortavel.game.revealgame.firebase;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.nortavel.game.revealgame.MyApplication;
import com.nortavel.game.revealgame.R;
import com.nortavel.game.revealgame.web.UserService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FirebaseAuthTokenSynchronizer {

    /**
     * commit writes synchronously, so the new token is already saved when refreshUserService runs.
     */
    public void setAuthTokenSharePref(String token) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(MyApplication.getInstance().getString(R.string.firebase_auth_token_shared_pref), token);
        editor.commit();
        MyApplication.refreshUserService();
    }
    /**
     * After removal, getAuthToken falls back to the getUniqeId value.
     */
    public void removeAuthToken()
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(MyApplication.getInstance().getString(R.string.firebase_auth_token_shared_pref));
        editor.commit();
        MyApplication.refreshUserService();
    }

    /**
     * With no stored token this returns MyApplication's getUniqeId value, so the first swap sends
     * that value as the old token.
     */
    public String getAuthToken() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
        return sharedPref.getString(MyApplication.getInstance().getString(R.string.firebase_auth_token_shared_pref), MyApplication.getInstance().getUniqeId());
    }

    /**
     * Only a non-null token that differs from the stored one leads to a request. For example,
     * stored "A" and fetched "B" enqueue updateToken("B", "A"), while fetched "A" or null calls
     * onTokenRefreshed at once with no request.
     */
    private void updateAuthToken(String firebaseAuthToken, final OnTokenRefreshedListener onTokenRefreshedListener) {
        String oldToken = getAuthToken();
        if (firebaseAuthToken != null && !oldToken.equals(firebaseAuthToken)) {
            UserService userService = MyApplication.getUserService();
            Call<Void> call = userService.updateToken(firebaseAuthToken, oldToken);
            Callback<Void> callback = new SendFirebaseTokenAuthCallback(firebaseAuthToken, onTokenRefreshedListener);
            call.enqueue(callback);
        } else {
             onTokenRefreshedListener.onTokenRefreshed();
        }
    }

    /**
     * Every listener method is empty, so the result of this refresh is dropped.
     */
    public void refreshToken() {
        refreshToken(new OnTokenRefreshedListener() {
            public void onError(String error) {
            }

            public void onTokenRefreshed() {
            }
            public void onEmptyAuthUser(String error) {
            }
        });
    }

    /**
     * With no signed-in Firebase user this reports onEmptyAuthUser and makes no token or network
     * request.
     */
    public void refreshToken(final OnTokenRefreshedListener onTokenRefreshedListener) {
        final FirebaseUser mUser = FirebaseAuth.getInstance().getCurrentUser();
        if (mUser == null) {
            onTokenRefreshedListener.onEmptyAuthUser("No auth-user to update");
        }
        else {
            // getIdToken(false) lets Firebase return its cached token instead of forcing a
            // refresh. A failed task reaches both listeners: onComplete reports onError, and the
            // failure listener signs the user out.
            mUser.getIdToken(false).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                @Override
                public void onComplete(@NonNull Task<GetTokenResult> task) {
                    if (task.isSuccessful()) {
                        Log.d("AUTHsynchro", "auth_token fetched");
                        updateAuthToken(task.getResult().getToken(), onTokenRefreshedListener);
                    } else {
                        onTokenRefreshedListener.onError(MyApplication.getInstance().getResources().getString(R.string.cannot_fetch_id_token));
                    }
                }
            }).addOnFailureListener(e -> FirebaseAuth.getInstance().signOut());

        }
    }

    /**
     * A rejected or failed request leaves the stored token as it was, so the next refresh tries
     * the same swap again.
     */
    class SendFirebaseTokenAuthCallback implements Callback<Void> {

        private final String newToken;
        OnTokenRefreshedListener onTokenRefreshedListener;

        public SendFirebaseTokenAuthCallback(String newToken, OnTokenRefreshedListener onTokenRefreshedListener) {
            this.newToken = newToken;
            this.onTokenRefreshedListener = onTokenRefreshedListener;
        }

        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
            if (response.isSuccessful()) {
                setAuthTokenSharePref(newToken);
                onTokenRefreshedListener.onTokenRefreshed();
            } else {
                // The listener gets the HTTP status, for example "error code: 401".
                onTokenRefreshedListener.onError("error code: " + response.code());
            }
        }

        @Override
        public void onFailure(Call<Void> call, Throwable t) {
            Log.d("Error", "" + t.getMessage());
            onTokenRefreshedListener.onError("error: " + t.getMessage());
        }
    }

    /**
     * On each path of refreshToken, exactly one of these methods is called once.
     */
    public interface OnTokenRefreshedListener {
        void onTokenRefreshed();
        void onError(String error);
        void onEmptyAuthUser(String error);
    }

}
