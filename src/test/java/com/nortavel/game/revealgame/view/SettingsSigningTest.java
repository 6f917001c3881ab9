/*
 * Robolectric tests for Google and Facebook sign-in and sign-out started from the settings screen.
 * SignInHost answers the provider's sign-in intent; each test then checks the screen, the token
 * stored in preferences and the server's record, read through a separate client. setUp starts the
 * server, makes MusicService bindable and signs out of Firebase before every test, so no session
 * carries over from the one before.
 */
package com.nortavel.game.revealgame.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.nortavel.game.revealgame.AppHost;
import com.nortavel.game.revealgame.R;
import com.nortavel.game.revealgame.service.MusicService;
import com.nortavel.game.revealgame.web.ServiceGenerator;
import com.nortavel.game.revealgame.web.UserService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.nortavel.game.revealgame.view.SignInHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SettingsSigningTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.bindable(MusicService.class);
        // Each test starts signed out of Firebase, whatever an earlier test left behind.
        FirebaseAuth.getInstance().signOut();
    }

    private static SettingsActivity settings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static String syncText(Activity activity) {
        return ((TextView) activity.findViewById(R.id.sync_text_view)).getText().toString();
    }

    @Test
    public void googleSignInKeepsTheSkippedAccountAndShowsGoogleSignOut() throws Exception {
        AppHost.setAndroidId("settings-g-1");
        // skipped login: the server knows this install by its ANDROID_ID, no token is stored yet
        String userId = ServiceGenerator.createService(UserService.class, "settings-g-1")
                .register("settings-g-1").execute().body().getId();

        SettingsActivity activity = settings();
        activity.findViewById(R.id.sign_in_button_google).performClick();
        // Checks that the screen launched the Google sign-in intent, then returns a successful
        // result with an id, name and photo.
        answerGoogle(activity, Activity.RESULT_OK, "g-settings-1", "Gina", "http://photos/gina.png");

        AppHost.waitFor(() -> "logged in".equals(syncText(activity)));
        assertEquals(View.VISIBLE, visibility(activity, R.id.sign_out_button_google));
        assertEquals(View.GONE, visibility(activity, R.id.sign_out_button_facebook));
        assertEquals(View.GONE, visibility(activity, R.id.sign_in_button_google));
        // A spinner that is GONE or INVISIBLE both pass; it only may not stay VISIBLE.
        assertNotEquals(View.VISIBLE, visibility(activity, R.id.log_to_server_sync_progress));
        String token = storedToken();
        // The stored token is a new one, yet the server maps it to the same user id, so signing in
        // kept the skipped account.
        assertNotEquals("settings-g-1", token);
        assertEquals(userId, me(token).getId());
        // The profile name reaches the server after sign-in and asynchronously, so it is polled.
        AppHost.waitFor(() -> "Gina".equals(me(token).getName()));
        assertEquals("http://photos/gina.png", me(token).getPhoto_url());
    }

    @Test
    public void signInOfAnAccountWithoutAPhotoStillSendsTheName() throws Exception {
        AppHost.setAndroidId("settings-nophoto-1");
        ServiceGenerator.createService(UserService.class, "settings-nophoto-1").register("settings-nophoto-1").execute();
        SettingsActivity activity = settings();
        activity.findViewById(R.id.sign_in_button_google).performClick();
        // With no photo the photo_url extra is null, and the name must still reach the server.
        answerGoogle(activity, Activity.RESULT_OK, "g-settings-nophoto-1", "Nina", null);

        AppHost.waitFor(() -> "logged in".equals(syncText(activity)));
        String token = storedToken();
        AppHost.waitFor(() -> "Nina".equals(me(token).getName()));
    }

    @Test
    public void signOutAfterConfirmRemovesTokenAndOpensLogin() throws Exception {
        AppHost.setAndroidId("settings-out-1");
        SettingsActivity facebook = settings();
        facebook.findViewById(R.id.sign_in_button_facebook).performClick();
        answerFacebook(facebook, Activity.RESULT_OK, "fb-access-settings-out-1", "Fred", "http://photos/fred.png");
        AppHost.waitFor(() -> visibility(facebook, R.id.sign_out_button_facebook) == View.VISIBLE);
        assertNotEquals(null, storedToken());
        facebook.findViewById(R.id.sign_out_button_facebook).performClick();
        // Sign-out needs the confirm dialog's positive button; the screen then finishes, opens the
        // login screen and clears the stored token.
        press(dialog("Do you want to sign out?"), YES);
        assertEquals(LoginActivity.class.getName(), nextScreen(facebook));
        assertNull(storedToken());

        // The same install then signs in and out with the other provider on a fresh settings
        // screen.
        SettingsActivity google = settings();
        google.findViewById(R.id.sign_in_button_google).performClick();
        answerGoogle(google, Activity.RESULT_OK, "g-settings-out-1", "Gus", "http://photos/gus.png");
        AppHost.waitFor(() -> visibility(google, R.id.sign_out_button_google) == View.VISIBLE);
        assertNotEquals(null, storedToken());
        google.findViewById(R.id.sign_out_button_google).performClick();
        press(dialog("Do you want to sign out?"), YES);
        assertEquals(LoginActivity.class.getName(), nextScreen(google));
        assertNull(storedToken());
    }

    @Test
    public void serverErrorDuringSignInShowsMessageAndHidesSpinner() throws Exception {
        AppHost.setAndroidId("settings-err-1");
        SettingsActivity activity = settings();
        // The service is broken after the screen is built, so the provider's result succeeds but
        // the server call that follows fails.
        serverUnreachable();
        activity.findViewById(R.id.sign_in_button_facebook).performClick();
        answerFacebook(activity, Activity.RESULT_OK, "fb-access-settings-err-1", "Erin", null);
        // The match is on a prefix, so any message starting with "error: " passes.
        AppHost.waitFor(() -> shows(activity, "error: "));
        assertNotEquals(View.VISIBLE, visibility(activity, R.id.log_to_server_sync_progress));
        assertEquals("logged out", syncText(activity));
        assertNull(storedToken());
        // back works again
        activity.findViewById(R.id.btn_up).performClick();
        // The up button finishes the screen once sign-in has failed.
        assertEquals(true, activity.isFinishing());
    }
}
