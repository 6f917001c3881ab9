// Stand-in for com.facebook.AccessToken (Facebook SDK): the token the login answer carried.
package com.facebook;

public final class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
