package com.nortavel.game.revealgame.service;

import android.content.Context;
import android.media.MediaPlayer;

import com.nortavel.game.revealgame.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's media side: Robolectric's MediaPlayer knows no media, so the two background tracks are
 * made known (as MediaPlayer.create opens them), and every player the app creates is recorded.
 */
public final class MusicPlayers {
    private static final List<MediaPlayer> created = new ArrayList<>();

    private MusicPlayers() {
    }

    public static void install() {
        Context context = RuntimeEnvironment.getApplication();
        for (int raw : new int[]{R.raw.default_background, R.raw.game_background}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                    "android.resource://" + context.getPackageName() + "/" + raw),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        created.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(player));
    }

    /** The raw ids of the tracks playing now, looping. */
    public static List<Integer> playing() {
        List<Integer> tracks = new ArrayList<>();
        for (MediaPlayer p : created) {
            ShadowMediaPlayer shadow = shadowOf(p);
            if (shadow.getState() == ShadowMediaPlayer.State.STARTED && p.isLooping()) tracks.add(shadow.getSourceResId());
        }
        return tracks;
    }

    public static int created() {
        return created.size();
    }
}
