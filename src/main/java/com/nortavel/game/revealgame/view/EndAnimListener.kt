/*
 * When the watched animation ends, starts a sustaining scale animation on the same view and at
 * once opens the activity for the given class from the given activity.
 */
package com.nortavel.game.revealgame.view

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.nortavel.game.revealgame.R

class EndAnimListener(val v: View, val activity: Activity, var clas: Class<*>) : Animation.AnimationListener{
    override fun onAnimationRepeat(animation: Animation?) {
    }

    override fun onAnimationStart(animation: Animation?) {
    }

    override fun onAnimationEnd(animation: Animation?) {
        val animScaleSustain: Animation = AnimationUtils.loadAnimation(activity, R.anim.anim_scale_sustain)
        v.startAnimation(animScaleSustain)
        // The activity is launched right away, without waiting for the sustain animation to
        // finish.
        val intent = Intent(activity, clas)
        activity.startActivity(intent)
    }
}
