/*
 * Plays music for one activity by binding to MusicService. startMusic marks the manager started
 * and binds, and the connection callback starts the track for the key only if it is still started.
 * Otherwise the callback unbinds at once, so an endMusic that arrives before the bind completes
 * still stops playback. endMusic unbinds only when a connection was kept.
 */
package com.nortavel.game.revealgame.view.music;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.nortavel.game.revealgame.service.MusicService;

public class MusicManager {

    MusicService musicService;
    String key;
    boolean mBound = false;
    boolean started = false;
    Activity activity;

    public MusicManager(Activity activity, String key) {
        // Only "default" and "game" are kept; any other key leaves it null, so a later connection
        // unbinds without playing.
        if("default".equals(key) || "game".equals(key))
            this.key = key;
        this.activity = activity;
    }


    public void startMusic() {
        started = true;
        // If the first bind request returns false, it tries once more, and that second result is
        // not checked.
        boolean is_binding = MusicService.bindToMusicService(activity, mConnection);
        if(!is_binding)
            MusicService.bindToMusicService(activity, mConnection);
    }

    public void endMusic() {
        started = false;
        if(mBound) {
            activity.unbindService(mConnection);
            mBound = false;
        }
    }

    /**
     * Needs a completed connection first; before one, musicService is still null.
     */
    public void restartMusic() {
        musicService.restartMusic();
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // We've bound to MusicService, cast the IBinder and get MusicService instance
            if((started == true) && (key != null)) {
                ((MusicService.LocalBinder) service).getService().startMusic(key);
                musicService = ((MusicService.LocalBinder) service).getService();
                mBound = true;
            }
            else {
                activity.unbindService(this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the bound flag is cleared; musicService still holds the old service reference.
            mBound = false;
        }
    };

}
