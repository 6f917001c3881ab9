/*
 * Helpers shared by the sign-in screen tests: they answer the sign-in intent a screen started for
 * a result, read the stored token and the server's view of a user, break the app's REST service,
 * and find text in views and dialogs. Each answer call takes the next intent a screen started for
 * a result, so answers must come in the order the screen started them. The helpers that wait poll
 * through AppHost.waitFor until their condition holds.
 */
package com.nortavel.game.revealgame.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.nortavel.game.revealgame.AppHost;
import com.nortavel.game.revealgame.MyApplication;
import com.nortavel.game.revealgame.model.User;
import com.nortavel.game.revealgame.web.ServiceGenerator;
import com.nortavel.game.revealgame.web.UserService;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The host's part of the sign-in screens: the provider answering its sign-in intent, the server seen from outside. */
final class SignInHost {
    /**
     * Only static helpers, so it has no instances.
     */
    private SignInHost() {
    }

    /** The Facebook login stand-in's intent, answered with the given result. */
    static void answerFacebook(Activity activity, int resultCode, String token, String name, String photo) {
        // A null token sends no data Intent at all, only the result code.
        answer(activity, LoginManager.LOGIN_ACTION, resultCode, token == null ? null : new Intent()
                .putExtra("access_token", token).putExtra("display_name", name).putExtra("photo_url", photo));
    }

    static void answerGoogle(Activity activity, int resultCode, String id, String name, String photo) {
        // The id token is built from the id, so "g-settings-1" gives "id-token-g-settings-1".
        answer(activity, GoogleSignInApi.SIGN_IN_ACTION, resultCode, id == null ? null : new Intent()
                .putExtra("id", id).putExtra("id_token", "id-token-" + id)
                .putExtra("display_name", name).putExtra("photo_url", photo));
    }

    private static void answer(Activity activity, String action, int resultCode, Intent data) {
        // Takes the oldest intent still waiting for a result from the shadow, and fails the test
        // if it is not the expected provider's action.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        // Delivers the result to the activity as the answer to that same intent.
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
    }

    static String storedToken() {
        // Reads the token key from default preferences, returning null when it has been removed or
        // was never stored.
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance())
                .getString("firebase_auth_token", null);
    }

    /** The server's /me for a token, as another client would ask it. */
    static User me(String token) throws Exception {
        return ServiceGenerator.createService(UserService.class, token).getUser().execute().body();
    }

    /** Points the app's REST service at a closed port; refreshUserService points it back. */
    static void serverUnreachable() throws Exception {
        // Reflection replaces the private userService field on the application instance with a
        // client whose calls cannot connect.
        Field service = MyApplication.class.getDeclaredField("userService");
        service.setAccessible(true);
        service.set(MyApplication.getInstance(), new Retrofit.Builder().baseUrl("http://127.0.0.1:1/")
                .addConverterFactory(GsonConverterFactory.create()).build().create(UserService.class));
    }

    /** The screen the activity started after finishing itself. */
    static String nextScreen(Activity activity) throws Exception {
        // Waits for the activity to finish, then reads the intent it started, giving that screen's
        // class name.
        AppHost.waitFor(activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Whether a view in the activity's window (snackbars included) shows this text. */
    static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        // A text view matches when its text starts with the given text, and groups are searched
        // depth-first through their children.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The newest dialog, once it shows this message. */
    static AlertDialog dialog(String message) throws Exception {
        AppHost.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Passes only once the newest dialog is showing and its window holds the message.
            return d != null && d.isShowing() && shows(d.getWindow().getDecorView(), message);
        });
        // Reads the newest dialog again after the wait; the cast fails if it is not an
        // AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
    }

    /**
     * Names for the positive and negative buttons, used with press.
     */
    static final int YES = DialogInterface.BUTTON_POSITIVE, NO = DialogInterface.BUTTON_NEGATIVE;
}
