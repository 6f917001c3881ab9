/*
 * Inflates a settings panel with Facebook and Google sign-in and sign-out buttons, and sets which
 * of them show from the providers linked to a Firebase user. All three constructors run init
 * first, so the button fields exist before any setter is used. Callers attach click handlers
 * through the four listener setters and call setState whenever the signed-in user changes. Each
 * private state method sets all four buttons, so any setState call that reaches one of them fully
 * decides what is visible.
 */
package com.nortavel.game.revealgame.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.nortavel.game.revealgame.R;

import java.util.HashSet;
import java.util.Set;

public class LoginSettingsView extends RelativeLayout {

    View rootView;
    ImageButton facebookLogin;
    ImageButton googleLogin;
    ImageButton facebookLogout;
    ImageButton googleLogout;


    public LoginSettingsView(Context context) {
        super(context);
        init(context);
    }

    public LoginSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoginSettingsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Passing this as the root attaches the layout to this view and returns this view, so
        // rootView is the view itself and the lookups below search its inflated children.
        rootView = inflate(context, R.layout.view_login_settings, this);
        facebookLogin = rootView.findViewById(R.id.sign_in_button_facebook);
        googleLogin = rootView.findViewById(R.id.sign_in_button_google);
        facebookLogout = rootView.findViewById(R.id.sign_out_button_facebook);
        googleLogout = rootView.findViewById(R.id.sign_out_button_google);
    }

    /**
     * Google is checked first, so a user linked to both Google and Facebook gets the Google
     * sign-out button. A user whose providers include neither keeps whatever visibility the
     * buttons already had.
     */
    public void setState(FirebaseUser firebaseUser) {
        // A null user and a user with an empty provider list both count as signed out.
        if (firebaseUser == null || firebaseUser.getProviderData().isEmpty()) {
            loggedOutState();
        } else {
            Set<String> providerSet = getProvidersSet(firebaseUser);
            if (providerSet.contains(GoogleAuthProvider.PROVIDER_ID)) {
                googleSignedInState();
            } else if (providerSet.contains(FacebookAuthProvider.PROVIDER_ID)) {
                facebookSignedInState();
            }
        }
    }

    public void setFacebookLoginListener(View.OnClickListener listener) {
        facebookLogin.setOnClickListener(listener);
    }

    public void setFacebookLogoutListener(View.OnClickListener listener) {
        facebookLogout.setOnClickListener(listener);
    }

    public void setGoogleLoginListener(View.OnClickListener listener) {
        googleLogin.setOnClickListener(listener);
    }

    public void setGoogleLogoutListener(View.OnClickListener listener) {
        googleLogout.setOnClickListener(listener);
    }

    private void loggedOutState() {
        facebookLogin.setVisibility(VISIBLE);
        googleLogin.setVisibility(VISIBLE);
        facebookLogout.setVisibility(GONE);
        googleLogout.setVisibility(GONE);
    }

    private void facebookSignedInState() {
        facebookLogin.setVisibility(GONE);
        googleLogin.setVisibility(GONE);
        facebookLogout.setVisibility(VISIBLE);
        googleLogout.setVisibility(GONE);
    }

    private void googleSignedInState() {
        facebookLogin.setVisibility(GONE);
        googleLogin.setVisibility(GONE);
        facebookLogout.setVisibility(GONE);
        googleLogout.setVisibility(VISIBLE);
    }

    /**
     * Gathers the provider IDs into a set, so setState's membership tests ignore order and
     * duplicate entries.
     */
    private Set<String> getProvidersSet(FirebaseUser firebaseUser) {
        Set<String> providerIds= new HashSet<>();
        for(UserInfo userInfo:firebaseUser.getProviderData()) {
            providerIds.add(userInfo.getProviderId());
        }
        return providerIds;
    }
}
