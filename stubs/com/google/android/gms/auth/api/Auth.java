// Stand-in for com.google.android.gms.auth.api.Auth (Google Sign-In, play-services-auth): the
// entry points SigningManager uses. GOOGLE_SIGN_IN_API only names the API for
// GoogleApiClient.Builder.addApi.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {
    public static final Object GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }
}
