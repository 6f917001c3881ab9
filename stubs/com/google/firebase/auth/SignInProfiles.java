// Stand-in only (no such class in Firebase Auth): hands the profile of a finished sign-in
// (Google sign-in or Facebook login stand-ins) to FirebaseAuth, keyed by the token the sign-in
// gave, so the user made from a credential takes its name and photo from that sign-in.
package com.google.firebase.auth;

import java.util.HashMap;
import java.util.Map;

public final class SignInProfiles {
    private static final Map<String, String[]> PROFILES = new HashMap<>();

    private SignInProfiles() {
    }

    public static synchronized void put(String token, String id, String displayName, String photoUrl) {
        PROFILES.put(token, new String[]{id, displayName, photoUrl});
    }

    /** {id, displayName, photoUrl}, or null when no sign-in gave this token. */
    static synchronized String[] get(String token) {
        return PROFILES.get(token);
    }
}
