/*
 * Main menu screen. Four image buttons open the play, tutorial, settings and ranking screens. A
 * first-run login screen is pushed until a preference flag is set. The music service is bound only
 * between onStart and onStop. onStart stores the bind result in mBound, and onStop reads it to
 * decide whether to unbind. onClickBtn builds an alternative click handler that plays a scale
 * animation and opens its target through EndAnimListener once the animation ends.
 */
package com.nortavel.game.revealgame.view

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.preference.PreferenceManager
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import com.nortavel.game.revealgame.R
import com.nortavel.game.revealgame.service.MusicService

class MainActivity : AppCompatActivity() {
    lateinit var btnPlay:ImageButton
    lateinit var btnTutorial:ImageButton
    lateinit var btnSettings:ImageButton
    lateinit var btnRanking:ImageButton
    /**
     * Shared by onStart, onStop and both connection callbacks, so its value reflects whichever of
     * them ran last.
     */
    var mBound = false

    /**
     * mBound turns true when the bind is asked for in onStart. Each connect starts the default music.
     */
    private val mConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName,
                                        service: IBinder) {
            // The cast needs the service to return MusicService's LocalBinder from its bind, which
            // hands over the service instance in-process.
            val binder = service as MusicService.LocalBinder
            binder.service.startDefaultMusic()
            mBound = true
        }

        override fun onServiceDisconnected(className: ComponentName) {
            mBound = false
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        btnPlay = findViewById(R.id.imageButton)
        btnTutorial = findViewById(R.id.imageButton2)
        btnSettings = findViewById(R.id.imageButton3)
        btnRanking = findViewById(R.id.imageButton4)

        // Each button starts its screen immediately with a plain intent; this menu stays beneath
        // it on the back stack.
        btnPlay.setOnClickListener {startActivity(Intent(this, DashboardActivity::class.java))}
        btnTutorial.setOnClickListener { startActivity(Intent(this, GameTutorialActivity::class.java))}
        btnSettings.setOnClickListener { startActivity(Intent(this, SettingsActivity::class.java))}
        btnRanking.setOnClickListener { startActivity(Intent(this, PlayersListActivity::class.java))}

        // A new user meets the login screen first; its skip and sign-ins set the value.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.login_view_show), false))
            startActivity(Intent(this, LoginActivity::class.java))
    }

    /**
     * The animation is loaded once per call and shared by every click on the returned handler.
     * Each click replaces its listener with one tied to the clicked view, so the end callback
     * follows the most recent click.
     */
    fun onClickBtn(actClass: Class<*>): (View) ->Unit  {
        val animScale: Animation = AnimationUtils.loadAnimation(this, R.anim.anim_scale)
        return {v -> animScale.setAnimationListener(EndAnimListener(v, this, actClass))
            v.startAnimation(animScale)}
    }

    override fun onStart() {
        super.onStart()
        // Overwritten on every start, so a bind that returns false leaves mBound false and the
        // matching onStop skips the unbind.
        mBound = MusicService.bindToMusicService(this, mConnection)
    }

    override fun onStop() {
        super.onStop()
        // Unbinds the bind onStart asked for, connected or not. Clearing the flag keeps a later
        // onStop from unbinding twice.
        if (mBound) {
            unbindService(mConnection)
            mBound = false
        }
    }
}
