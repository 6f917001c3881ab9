// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInApi (play-services-auth).
// getSignInIntent gives an Intent with action SIGN_IN_ACTION (extras "server_client_id",
// "request_email" tell what was asked); the host answers it with a result Intent carrying
//   "id"           the Google account id (no "id": no account, sign-in cancelled)
//   "id_token"     the ID token
//   "display_name" the account's display name
//   "photo_url"    the account's photo URL
// The name and photo reach the Firebase user made from the ID token (SignInProfiles).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.SignInProfiles;

public class GoogleSignInApi {
    public static final String SIGN_IN_ACTION = "com.google.android.gms.auth.api.signin.STAND_IN_SIGN_IN";

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.signInOptions;
        return new Intent(SIGN_IN_ACTION)
                .putExtra("server_client_id", options != null ? options.serverClientId : null)
                .putExtra("request_email", options != null && options.requestEmail);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return new GoogleSignInResult(null, new Status(CommonStatusCodes.CANCELED));
        }
        String idToken = data.getStringExtra("id_token");
        if (idToken != null) {
            SignInProfiles.put(idToken, data.getStringExtra("id"),
                    data.getStringExtra("display_name"), data.getStringExtra("photo_url"));
        }
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra("id"), idToken),
                new Status(CommonStatusCodes.SUCCESS));
    }

    /** Nothing is kept signed in here, so the sign-out reports success on the main thread. */
    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<Status>() {
            @Override
            public void setResultCallback(final ResultCallback<? super Status> callback) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onResult(new Status(CommonStatusCodes.SUCCESS)));
            }
        };
    }
}
