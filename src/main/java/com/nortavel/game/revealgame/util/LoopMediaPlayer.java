package com.nortavel.game.revealgame.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one raw resource track in a loop until stop() is called.
 */
public class LoopMediaPlayer {
    private MediaPlayer mediaPlayer;

    private LoopMediaPlayer(Context context, int rawId) {
        // MediaPlayer.create returns null when the track cannot be prepared; nothing plays then.
        mediaPlayer = MediaPlayer.create(context, rawId);
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }
    }

    public static LoopMediaPlayer create(Context context, int rawId) {
        return new LoopMediaPlayer(context, rawId);
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
