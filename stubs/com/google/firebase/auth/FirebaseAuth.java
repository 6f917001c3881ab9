// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Auth): signs in locally. The user
// made from a credential takes its provider from the credential and its id, display name and
// photo from the sign-in that gave the credential's token (see SignInProfiles). The current user
// lives as long as the process.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.token == null) {
            return Tasks.forException(new IllegalArgumentException("credential carries no token"));
        }
        String[] profile = SignInProfiles.get(credential.token);
        currentUser = profile == null
                ? new FirebaseUser(credential.provider, credential.token, null, null)
                : new FirebaseUser(credential.provider, profile[0] != null ? profile[0] : credential.token,
                        profile[1], profile[2]);
        return Tasks.forResult(new AuthResult() {
        });
    }

    public void signOut() {
        currentUser = null;
    }
}
