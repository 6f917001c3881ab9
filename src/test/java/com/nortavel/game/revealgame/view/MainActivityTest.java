/*
 * Tests the main menu screen under Robolectric, with MusicPlayers installed and MusicService
 * bindable before each test. One test checks that launching the app shows the four menu buttons
 * and plays the default background music. It also checks that the app's Otto bus delivers an event
 * and that the Room database stores a row and finds it. Another test follows a first launch
 * through the login screen's skip and back to a menu that opens nothing. The last test checks
 * which screen each menu button starts.
 */
package com.nortavel.game.revealgame.view;

import android.app.Activity;
import android.content.Intent;

import com.nortavel.game.revealgame.AppHost;
import com.nortavel.game.revealgame.MyApplication;
import com.nortavel.game.revealgame.R;
import com.nortavel.game.revealgame.database.entity.ProgressInfo;
import com.nortavel.game.revealgame.events.TurnChangedToUserEvent;
import com.nortavel.game.revealgame.service.MusicPlayers;
import com.nortavel.game.revealgame.service.MusicService;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // Installed before any activity is built, so MusicPlayers.playing() reports what the
        // screen starts.
        MusicPlayers.install();
        AppHost.bindable(MusicService.class);
    }

    @Test
    public void launchBootsTheAppShowsTheMenuAndPlaysDefaultMusic() throws Exception {
        AppHost.loginSeen();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted during startup, such as starting the music, before the checks.
        ShadowLooper.idleMainLooper();

        for (int id : new int[]{R.id.imageButton, R.id.imageButton2, R.id.imageButton3, R.id.imageButton4}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        assertEquals(Collections.singletonList(R.raw.default_background), MusicPlayers.playing());

        // the bus delivers, and the Room database stores and finds a row (off the main thread)
        List<String> got = new ArrayList<>();
        Object subscriber = new Object() {
            @Subscribe
            public void on(TurnChangedToUserEvent e) {
                got.add("event");
            }
        };
        MyApplication.getBus().register(subscriber);
        // Otto's post delivers to subscribers inside the call, so the event is recorded before the
        // unregister.
        MyApplication.getBus().post(new TurnChangedToUserEvent("g"));
        MyApplication.getBus().unregister(subscriber);
        Thread db = new Thread(() -> {
            ProgressInfo info = new ProgressInfo();
            info.setUserId("main-1");
            info.setLevel(2);
            MyApplication.getDB().progressInfoDao().insertAll(info);
            if (MyApplication.getDB().progressInfoDao().wasShowed("main-1", 2)) got.add("db");
        });
        db.start();
        // The join makes the worker's additions to got visible here, and finished, before the list
        // is compared.
        db.join();
        assertEquals(java.util.Arrays.asList("event", "db"), got);
    }

    @Test
    public void firstLaunchOpensTheLoginScreenAndAfterASkipOnlyTheMenu() throws Exception {
        AppHost.startServer();
        AppHost.setAndroidId("main-first-1");
        Activity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent login = shadowOf(first).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        Activity loginScreen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        loginScreen.findViewById(R.id.btn_skip).performClick();
        // The skip is what records the first login, so the next launch goes straight to the menu.
        assertEquals(DashboardActivity.class.getName(), SignInHost.nextScreen(loginScreen));

        Activity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The second launch starts no other screen.
        assertNull(shadowOf(next).getNextStartedActivity());
        assertTrue(next.findViewById(R.id.imageButton).isShown());
    }

    @Test
    public void menuButtonsOpenTheirScreens() {
        AppHost.loginSeen();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // buttons and screens are parallel arrays, so each button is paired with the screen it is
        // expected to start.
        int[] buttons = {R.id.imageButton, R.id.imageButton2, R.id.imageButton3, R.id.imageButton4};
        Class<?>[] screens = {DashboardActivity.class, GameTutorialActivity.class,
                SettingsActivity.class, PlayersListActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // Gives any delayed start up to two seconds of looper time before the started intent
            // is read.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }
}
