/*
 * Robolectric tests for the settings screen: toggles that persist into a later screen, background
 * music started and stopped through MusicPlayers, the name editing dialog with its local and
 * server checks, the credits dialog and the tutorial launch. setUp starts the server, installs the
 * MusicPlayers recorder and makes MusicService bindable before every test. openAs registers the
 * install's user and returns only once the screen shows that user's name and a visible edit
 * button. Server round trips are waited for with AppHost.waitFor, and fragment transactions are
 * run by idling the main looper.
 */
package com.nortavel.game.revealgame.view;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nortavel.game.revealgame.AppHost;
import com.nortavel.game.revealgame.MyApplication;
import com.nortavel.game.revealgame.R;
import com.nortavel.game.revealgame.service.MusicPlayers;
import com.nortavel.game.revealgame.service.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        // Installs the recorder that MusicPlayers.playing() reads later in the tests.
        MusicPlayers.install();
        AppHost.bindable(MusicService.class);
    }

    /** A user the server knows under this install's ANDROID_ID; the screen waits for its name. */
    private SettingsActivity openAs(String androidId) throws Exception {
        AppHost.setAndroidId(androidId);
        // Registers through the app's own service; the name the server hands back is the one the
        // screen must show.
        String name = MyApplication.getUserService().register(androidId).execute().body().getName();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AppHost.waitFor(() -> name.equals(text(activity, R.id.name_value))
                && activity.findViewById(R.id.btn_edit_name).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void togglesAreKeptNameChangesCreditsAndTutorialOpen() throws Exception {
        AppHost.setAndroidId("settings-1");
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        // Idles the looper so the screen's posted start-up work runs before the toggles and music
        // are checked.
        ShadowLooper.idleMainLooper();
        // a fresh install has every setting on, and music plays
        for (int id : new int[]{R.id.switch_notifications, R.id.switch_music, R.id.switch_sound_effects}) {
            assertTrue(toggle(screen.get(), id).isChecked());
        }
        // Only the default background track plays on a fresh install.
        assertEquals(Collections.singletonList(R.raw.default_background), MusicPlayers.playing());

        // Notifications and sound effects are turned off and stay off, so the next screen can be
        // checked for their saved state.
        toggle(screen.get(), R.id.switch_notifications).performClick();
        toggle(screen.get(), R.id.switch_sound_effects).performClick();
        // Turning music off stops every track, and turning it on again restarts only the default
        // one.
        toggle(screen.get(), R.id.switch_music).performClick();
        assertEquals(Collections.emptyList(), MusicPlayers.playing());
        toggle(screen.get(), R.id.switch_music).performClick();
        assertEquals(Collections.singletonList(R.raw.default_background), MusicPlayers.playing());
        // The first screen is destroyed, so the checks below read the states a new screen loads
        // from storage.
        screen.pause().stop().destroy();

        SettingsActivity activity = openAs("settings-1");
        assertFalse(toggle(activity, R.id.switch_notifications).isChecked());
        assertFalse(toggle(activity, R.id.switch_sound_effects).isChecked());
        assertTrue(toggle(activity, R.id.switch_music).isChecked());

        // a name of 29 characters is the longest taken
        String newName = "Settings one 1234567890123456";
        // A 29-character name is accepted; the second test shows that 30 characters are refused.
        DialogFragment dialog = openEditName(activity);
        ((EditText) dialog.getDialog().findViewById(R.id.edit_player_name)).setText(newName);
        dialog.getDialog().findViewById(R.id.btn_update).performClick();
        AppHost.waitFor(() -> newName.equals(text(activity, R.id.name_value)));
        // Idles the looper so the dismissal transaction runs before the fragment tag is looked up.
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_edit_name"));
        // The server, asked directly, holds the new name as well.
        assertEquals(newName, MyApplication.getUserService().getUserName().execute().body().getName());

        activity.findViewById(R.id.btn_credits).performClick();
        ShadowLooper.idleMainLooper();
        // The credits button opens its dialog under the tag "fragment_new_friend".
        assertTrue(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_new_friend"))
                .getDialog().isShowing());

        activity.findViewById(R.id.btn_tutorial).performClick();
        // The tutorial screen is not launched; the shadow records the intent, so only the target
        // class is compared.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameTutorialActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void badNamesShowTheirMessageAndKeepTheDialog() throws Exception {
        SettingsActivity activity = openAs("settings-2");
        DialogFragment dialog = openEditName(activity);
        EditText edit = dialog.getDialog().findViewById(R.id.edit_player_name);
        TextView error = dialog.getDialog().findViewById(R.id.text_error);
        View update = dialog.getDialog().findViewById(R.id.btn_update);

        // An empty name is refused with a message, before any call reaches the server.
        edit.setText("");
        update.performClick();
        assertEquals("There is no name to update", error.getText().toString());
        // This name is 30 characters long, one more than the longest that is accepted.
        edit.setText("Settings two 12345678901234567");
        update.performClick();
        assertEquals("To many characters max 30", error.getText().toString());
        // the bot holds "Bot": the server refuses it and its info is shown
        edit.setText("Bot");
        update.performClick();
        // The refusal comes back from the server asynchronously, so the message is waited for.
        AppHost.waitFor(() -> "This name is already taken".equals(error.getText().toString()));
        assertTrue(dialog.getDialog().isShowing());
        // The dialog stays open, and the name on screen still equals the one on the server, so the
        // refused name changed neither.
        assertEquals(text(activity, R.id.name_value),
                MyApplication.getUserService().getUserName().execute().body().getName());
    }

    @Test
    public void aRecreatedScreenKeepsTheNameDialogWorking() throws Exception {
        AppHost.setAndroidId("settings-3");
        MyApplication.getUserService().register("settings-3").execute();
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        AppHost.waitFor(() -> screen.get().findViewById(R.id.btn_edit_name).getVisibility() == View.VISIBLE);
        openEditName(screen.get());
        // Recreating the activity rebuilds it, and its fragment manager brings back the open
        // dialog under the same tag, so the dialog is looked up again on the new instance.
        screen.recreate();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        ((EditText) dialog.getDialog().findViewById(R.id.edit_player_name)).setText("Settings three");
        dialog.getDialog().findViewById(R.id.btn_update).performClick();
        // The update must reach the recreated activity's name view, not the old one's.
        AppHost.waitFor(() -> "Settings three".equals(text(screen.get(), R.id.name_value)));
    }

    private static DialogFragment openEditName(SettingsActivity activity) {
        // Clicking only commits the dialog fragment; idling the looper runs that commit, so the
        // dialog can be found and checked as showing.
        activity.findViewById(R.id.btn_edit_name).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    private static ToggleButton toggle(SettingsActivity activity, int id) {
        return activity.findViewById(id);
    }

    private static String text(SettingsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
