// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Auth): the user one credential
// signed in; its ID token is derived from the provider and the user's id.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class FirebaseUser {
    private final String providerId;
    private final String uid;
    private final String displayName;
    private final Uri photoUrl;

    FirebaseUser(String providerId, String uid, String displayName, String photoUrl) {
        this.providerId = providerId;
        this.uid = uid;
        this.displayName = displayName;
        this.photoUrl = photoUrl != null ? Uri.parse(photoUrl) : null;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public List<? extends UserInfo> getProviderData() {
        return Collections.<UserInfo>singletonList(() -> providerId);
    }

    public List<String> getProviders() {
        return Collections.singletonList(providerId);
    }

    /**
     * forceRefresh is ignored here, and the token is a name-based UUID of provider and uid, the
     * same on every call, unlike Firebase Auth, which returns a signed ID token from its servers.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        String token = UUID.nameUUIDFromBytes((providerId + "/" + uid).getBytes(Charset.forName("UTF-8"))).toString();
        return Tasks.forResult(new GetTokenResult(token));
    }
}
