// Stand-in for com.google.firebase.auth.AuthCredential (Firebase Auth): the provider and the
// token of one sign-in.
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }
}
