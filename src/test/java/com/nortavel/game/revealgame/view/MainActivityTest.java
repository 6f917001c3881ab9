package com.nortavel.game.revealgame.view;

import android.app.Activity;
import android.content.Intent;

import com.nortavel.game.revealgame.AppHost;
import com.nortavel.game.revealgame.R;
import com.nortavel.game.revealgame.service.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        AppHost.bindable(MusicService.class);
    }

    @Test
    public void menuButtonsOpenTheirScreens() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] buttons = {R.id.imageButton, R.id.imageButton2, R.id.imageButton3, R.id.imageButton4};
        Class<?>[] screens = {DashboardActivity.class, GameTutorialActivity.class,
                SettingsActivity.class, PlayersListActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }
}
