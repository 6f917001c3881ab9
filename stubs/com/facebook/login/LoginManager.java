// Stand-in for com.facebook.login.LoginManager (Facebook SDK). logInWithReadPermissions starts an
// Intent with action LOGIN_ACTION (extra "permissions": the asked read permissions) for a result
// under request code FacebookSdk.getCallbackRequestCodeOffset(). The host answers:
//   RESULT_OK with extras
//     "access_token" the access token (missing: onError)
//     "display_name" the user's name
//     "photo_url"    the user's photo URL
//   gives onSuccess(LoginResult); RESULT_CANCELED gives onCancel().
// The name and photo reach the Firebase user made from the access token (SignInProfiles).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.google.firebase.auth.SignInProfiles;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final String LOGIN_ACTION = "com.facebook.login.STAND_IN_LOGIN";
    private static final LoginManager INSTANCE = new LoginManager();
    private AccessToken currentAccessToken;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(FacebookSdk.getCallbackRequestCodeOffset(), (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("access_token") == null) {
                callback.onError(new FacebookException("Login answer carries no access token"));
            } else {
                String token = data.getStringExtra("access_token");
                SignInProfiles.put(token, token, data.getStringExtra("display_name"), data.getStringExtra("photo_url"));
                currentAccessToken = new AccessToken(token);
                callback.onSuccess(new LoginResult(currentAccessToken));
            }
            return true;
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(LOGIN_ACTION).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, FacebookSdk.getCallbackRequestCodeOffset());
    }

    public void logOut() {
        currentAccessToken = null;
    }
}
