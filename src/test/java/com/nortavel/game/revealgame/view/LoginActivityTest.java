/*
 * Tests the login screen against the server started in setUp, with Firebase signed out before each
 * test. Each test sets an Android ID, builds LoginActivity, and clicks skip, the Facebook button
 * or the Google button. It then answers the sign-in, the dialogs and the network state through the
 * static helpers in SignInHost. The checks cover the next started screen and its extras, the
 * stored token, the user the server holds for a token, and the retry dialogs. In the retry tests,
 * serverUnreachable cuts the server off and MyApplication.refreshUserService makes it reachable
 * again within the same test.
 */
package com.nortavel.game.revealgame.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.nortavel.game.revealgame.AppHost;
import com.nortavel.game.revealgame.MyApplication;
import com.nortavel.game.revealgame.R;
import com.nortavel.game.revealgame.firebase.FirebaseFCMTokenSynchronizer;
import com.nortavel.game.revealgame.model.User;
import com.nortavel.game.revealgame.web.ServiceGenerator;
import com.nortavel.game.revealgame.web.UserService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.nortavel.game.revealgame.view.SignInHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        // Signing out keeps a user signed in by an earlier test from carrying into this one.
        FirebaseAuth.getInstance().signOut();
    }

    private static LoginActivity login(Intent intent) {
        // setup runs the activity through create, start and resume, so its buttons can be clicked
        // at once.
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static LoginActivity login() {
        return login(new Intent());
    }

    private static boolean spinnerShown(Activity activity) {
        return activity.findViewById(R.id.log_to_server_sync_progress).getVisibility() == View.VISIBLE;
    }

    @Test
    public void skipRegistersUnderAndroidIdAndOpensDashboardWithInviteCode() throws Exception {
        AppHost.setAndroidId("login-skip-1");
        // The view intent carries an invite code, which the test expects to be forwarded as the
        // invite_code extra, together with a branch_session flag.
        LoginActivity activity = login(new Intent(Intent.ACTION_VIEW, Uri.parse("https://reveal.app.link/x?code=FRIEND7")));
        activity.findViewById(R.id.btn_skip).performClick();
        // The spinner shows right after the click, before the server has answered.
        assertTrue(spinnerShown(activity));

        AppHost.waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("FRIEND7", next.getStringExtra("invite_code"));
        assertTrue(next.getBooleanExtra("branch_session", false));
        // Skip registers under the Android ID, so the server finds the user by that same token.
        assertNotNull(me("login-skip-1"));
        AppHost.waitFor(() -> new FirebaseFCMTokenSynchronizer().isFireBaseSynchronized());
    }

    @Test
    public void skipWithServerUnreachableOffersRetryThenExit() throws Exception {
        AppHost.setAndroidId("login-skip-2");
        LoginActivity activity = login();
        // The server is cut off only after the screen is built, so the request made by the skip
        // click is the first to fail.
        serverUnreachable();
        activity.findViewById(R.id.btn_skip).performClick();
        press(dialog("There is a problem with the internet connection."), YES);
        // The YES retry fails again while the server is still out of reach, and the screen shows a
        // network error.
        AppHost.waitFor(() -> shows(activity, "Network error"));
        // the retry failed again and asks again; the server comes back and the retry registers
        MyApplication.refreshUserService();
        press(dialog("There is a problem with the internet connection."), YES);
        assertEquals(DashboardActivity.class.getName(), nextScreen(activity));
        assertNotNull(me("login-skip-2"));

        LoginActivity second = login();
        serverUnreachable();
        second.findViewById(R.id.btn_skip).performClick();
        // Answering NO to the same dialog closes the login screen.
        press(dialog("There is a problem with the internet connection."), NO);
        AppHost.waitFor(second::isFinishing);
    }

    @Test
    public void skipRefusedByServerShowsItsCode() throws Exception {
        // an install without an ANDROID_ID has no token to register under
        AppHost.setAndroidId("");
        LoginActivity activity = login();
        activity.findViewById(R.id.btn_skip).performClick();
        // The expected message is compared exactly as the screen shows it.
        AppHost.waitFor(() -> shows(activity, "not succesfull: 400"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void facebookSignInUpdatesTokenAndProfileThenOpensDashboard() throws Exception {
        AppHost.setAndroidId("login-fb-1");
        LoginActivity activity = login();
        activity.findViewById(R.id.login_facebook).performClick();
        answerFacebook(activity, Activity.RESULT_OK, "fb-access-login-1", "Fiona", "http://photos/fiona.png");

        assertEquals(DashboardActivity.class.getName(), nextScreen(activity));
        // After a Facebook sign-in, the stored token differs from the Android ID, and the server
        // holds the name and photo given in the sign-in answer under it.
        String token = storedToken();
        assertNotEquals(null, token);
        assertNotEquals("login-fb-1", token);
        User user = me(token);
        assertEquals("Fiona", user.getName());
        assertEquals("http://photos/fiona.png", user.getPhoto_url());
        AppHost.waitFor(() -> new FirebaseFCMTokenSynchronizer().isFireBaseSynchronized());
    }

    @Test
    public void cancelledSignInShowsItsMessageAndHidesSpinner() throws Exception {
        AppHost.setAndroidId("login-cancel-1");
        LoginActivity activity = login();
        activity.findViewById(R.id.login_facebook).performClick();
        // Each cancelled sign-in has its own message, hides the spinner, leaves the screen open
        // and stores no token.
        answerFacebook(activity, Activity.RESULT_CANCELED, null, null, null);
        AppHost.waitFor(() -> shows(activity, "Canceled"));
        assertFalse(spinnerShown(activity));

        activity.findViewById(R.id.login_google).performClick();
        answerGoogle(activity, Activity.RESULT_CANCELED, null, null, null);
        AppHost.waitFor(() -> shows(activity, "Sign in canceled"));
        assertFalse(spinnerShown(activity));
        assertFalse(activity.isFinishing());
        assertEquals(null, storedToken());
    }

    @Test
    public void profileUpdateRefusedOpensTryAgainDialog() throws Exception {
        AppHost.setAndroidId("login-retry-1");
        LoginActivity first = login();
        first.findViewById(R.id.login_google).performClick();
        answerGoogle(first, Activity.RESULT_OK, "g-retry-1", "Greta", null);
        assertEquals(DashboardActivity.class.getName(), nextScreen(first));
        // The token of the first sign-in, which the second sign-in keeps.
        String token = storedToken();

        // another client moves the account off this token, so the server no longer knows it
        ServiceGenerator.createService(UserService.class, null).updateToken("login-retry-1-elsewhere", token).execute();

        // the same account again: the token is unchanged, so only the profile goes to the server
        LoginActivity again = login();
        again.findViewById(R.id.login_google).performClick();
        answerGoogle(again, Activity.RESULT_OK, "g-retry-1", "Greta", null);
        press(dialog("Your profile could not be updated. Try again?"), YES);
        // refused again: the dialog comes back; skip registers the token anew
        press(dialog("Your profile could not be updated. Try again?"), NO);
        // Skipping from the dialog reaches the dashboard with the same stored token, which the
        // server now knows again.
        assertEquals(DashboardActivity.class.getName(), nextScreen(again));
        assertEquals(token, storedToken());
        assertNotNull(me(token));
    }

    @Test
    public void profileUpdateLostOnTheNetworkOpensTryAgainDialog() throws Exception {
        AppHost.setAndroidId("login-retry-2");
        LoginActivity first = login();
        first.findViewById(R.id.login_google).performClick();
        answerGoogle(first, Activity.RESULT_OK, "g-retry-2", "Gina", null);
        assertEquals(DashboardActivity.class.getName(), nextScreen(first));

        // the same account again, so only the profile goes to the server, which is out of reach
        ActivityController<LoginActivity> again = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup();
        serverUnreachable();
        again.get().findViewById(R.id.login_google).performClick();
        answerGoogle(again.get(), Activity.RESULT_OK, "g-retry-2", "Gina", null);
        // Only waits for the dialog to appear; the dialog is not answered.
        dialog("Your profile could not be updated. Try again?");
        MyApplication.refreshUserService();
        // the system recreates the screen under the dialog: the dialog closes and the screen works
        again.recreate();
        // The test waits until the fragment manager has no fragment with this tag, which means the
        // dialog is gone after the recreate.
        AppHost.waitFor(() -> again.get().getSupportFragmentManager().findFragmentByTag("tryAgainPersonalInfoDialogFragment") == null);
        again.get().findViewById(R.id.btn_skip).performClick();
        assertEquals(DashboardActivity.class.getName(), nextScreen(again.get()));
    }
}
