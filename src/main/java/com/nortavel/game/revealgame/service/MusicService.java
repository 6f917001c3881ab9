/*
 * Bound service that plays looping background music chosen by a key, DEFAULT or GAME, each mapped
 * to a raw resource in musicRes. startMusic changes track only while the music setting is on and
 * the key differs from the current one. restartMusic rebuilds the player for the current key, or
 * stops it when the setting is off. At most one LoopMediaPlayer is held; it is stopped before
 * being replaced and on destroy. Activities bind with bindToMusicService and reach the instance
 * through LocalBinder.
 */
package com.nortavel.game.revealgame.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import com.nortavel.game.revealgame.R;
import com.nortavel.game.revealgame.firebase.SettingsSharedPreferences;
import com.nortavel.game.revealgame.util.LoopMediaPlayer;

import java.util.HashMap;

public class MusicService extends Service {

    private final Binder mBinder = new LocalBinder();
    private static final String TAG = null;
    LoopMediaPlayer player;
    /**
     * Key of the last track requested while music was on; null until the first such request, and
     * left unchanged when the player is stopped.
     */
    private String currentMusic;
    public static final String MUSIC_ID = "music_id";
    public static final String GAME = "game";
    public static final String DEFAULT = "default";

    HashMap<String, Integer> musicRes = new HashMap<String, Integer>() {
        {
            put(DEFAULT, R.raw.default_background);
            put(GAME, R.raw.game_background);
        }
    };

    public MusicService() {
        super();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void startDefaultMusic() {
        startMusic(DEFAULT);
    }

    public void startGameMusic() {
        startMusic(GAME);
    }

    public IBinder onUnBind(Intent intent) {
        return null;
    }

    public void onStop() {

    }

    public void onPause() {

    }

    public void onDestroy() {
        if(player != null) {
            player.stop();
            player = null;
        }
    }

    public void onLowMemory() {

    }

    public void startMusic(String musicId) {

        if (SettingsSharedPreferences.isSettingsMusicOn()) {
            // Example: with GAME playing, startMusic(GAME) does nothing, while startMusic(DEFAULT)
            // stops the game track and starts the default one. With music off the call is ignored
            // and currentMusic keeps its old key.
            if (currentMusic == null || !currentMusic.equals(musicId)) {
                currentMusic = musicId;
                if (player != null) {
                    player.stop();
                    player = null;
                }
                player = LoopMediaPlayer.create(this, musicRes.get(currentMusic));

            }
        }
    }
    public void restartMusic() {
        if(!SettingsSharedPreferences.isSettingsMusicOn()){
            if(player != null) {
                player.stop();
                player = null;
            }
        }
        else{
            // Falls back to DEFAULT when no track was chosen yet. Unlike startMusic, this
            // recreates the player even when the key is unchanged, so the track starts again.
            String musicId = ((currentMusic != null)?currentMusic:DEFAULT);
            if(player != null) {
                player.stop();
                player = null;
            }
            player = LoopMediaPlayer.create(this, musicRes.get(musicId));
        }
    }



    public static boolean bindToMusicService(Activity activity, ServiceConnection mConnection) {
        Intent intent = new Intent(activity, MusicService.class);
        boolean bound = activity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        // A failed bind is still undone with unbindService before false is returned to the caller.
        if (!bound) {
            activity.unbindService(mConnection);
        }
        return bound;
    }

    public class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }
}
