// Stand-in for com.google.android.gms.common.api.GoogleApiClient (play-services-base): keeps the
// sign-in options it was built with. Nothing connects to Google Play services here, so no
// connection can fail and the connection-failed listener is never called.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    public final GoogleSignInOptions signInOptions;

    GoogleApiClient(GoogleSignInOptions signInOptions) {
        this.signInOptions = signInOptions;
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult result);
    }

    public static final class Builder {
        private GoogleSignInOptions signInOptions;

        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public <O> Builder addApi(Object api, O options) {
            if (options instanceof GoogleSignInOptions) {
                signInOptions = (GoogleSignInOptions) options;
            }
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(signInOptions);
        }
    }
}
