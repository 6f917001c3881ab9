/*
 * Checks that MusicService plays the looping track each screen asks for and obeys the music
 * setting. MusicPlayers supplies the evidence: which created players are started and looping, and
 * how many players were ever made. The first test moves activities through their lifecycles in the
 * order Android uses when navigating forward and back, then turns the music off from
 * SettingsActivity. The second test calls the service directly to check refusal while off, reuse
 * of one player, and restart and destroy behaviour.
 */
package com.nortavel.game.revealgame.service;

import android.content.Intent;
import android.widget.ToggleButton;

import com.nortavel.game.revealgame.AppHost;
import com.nortavel.game.revealgame.R;
import com.nortavel.game.revealgame.firebase.SettingsSharedPreferences;
import com.nortavel.game.revealgame.view.GameTutorialActivity;
import com.nortavel.game.revealgame.view.MainActivity;
import com.nortavel.game.revealgame.view.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    /**
     * Expected results of MusicPlayers.playing(): exactly one started, looping player on that raw
     * track.
     */
    private static final List<Integer> DEFAULT = Collections.singletonList(R.raw.default_background);
    private static final List<Integer> GAME = Collections.singletonList(R.raw.game_background);
    private MusicService service;

    @Before
    public void setUp() {
        // Must run before any player is created: it makes both tracks known to the shadow player
        // and clears the static record of created players, which would otherwise carry over from
        // earlier tests.
        MusicPlayers.install();
        // Keeps the same instance the activities bind, so the second test can drive it directly.
        service = AppHost.bindable(MusicService.class);
    }

    @Test
    public void screensPlayTheirTrackAndTheMusicSettingStopsIt() {
        AppHost.loginSeen();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(DEFAULT, MusicPlayers.playing());

        // This button starts the tutorial; the recorded intent is then built into a real activity
        // below.
        main.get().findViewById(R.id.imageButton2).performClick();
        Intent tutorial = shadowOf(main.get()).getNextStartedActivity();
        // The same order as a forward navigation: the old screen pauses, the new one comes up, and
        // then the old one stops. The game track is checked only after the looper is idle.
        main.pause();
        ActivityController<GameTutorialActivity> game =
                Robolectric.buildActivity(GameTutorialActivity.class, tutorial).setup();
        main.stop();
        ShadowLooper.idleMainLooper();
        assertEquals(GAME, MusicPlayers.playing());

        game.pause();
        // Back navigation: the top screen pauses, main restarts and resumes, and then the tutorial
        // stops and is destroyed.
        main.restart().start().resume();
        game.stop().destroy();
        ShadowLooper.idleMainLooper();
        assertEquals(DEFAULT, MusicPlayers.playing());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((ToggleButton) settings.findViewById(R.id.switch_music)).performClick();
        assertEquals(Collections.emptyList(), MusicPlayers.playing());
    }

    @Test
    public void musicFollowsTheSettingAndKeepsItsTrack() {
        SettingsSharedPreferences.setSettingsMusicOn(false);
        service.startMusic(MusicService.GAME);
        // With music off the start is refused before any player exists, so none was created.
        assertEquals(0, MusicPlayers.created());

        SettingsSharedPreferences.setSettingsMusicOn(true);
        service.startGameMusic();
        service.startGameMusic();
        // The second start of the same track reuses the player instead of creating another.
        assertEquals(1, MusicPlayers.created());
        assertEquals(GAME, MusicPlayers.playing());

        SettingsSharedPreferences.setSettingsMusicOn(false);
        // restartMusic follows the setting: off stops playback, and on brings back the same game
        // track rather than the default one.
        service.restartMusic();
        assertEquals(Collections.emptyList(), MusicPlayers.playing());
        SettingsSharedPreferences.setSettingsMusicOn(true);
        service.restartMusic();
        assertEquals(GAME, MusicPlayers.playing());

        service.onDestroy();
        assertEquals(Collections.emptyList(), MusicPlayers.playing());
    }
}
