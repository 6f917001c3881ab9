/*
 * Screen that loads a rewarded video ad and hands any earned reward back to the activity that
 * started it for a result. onCreate registers this activity as the ad listener and requests an ad.
 * A loaded ad is shown and the spinner hidden; a failed load swaps the spinner for a message that
 * closes the screen when tapped. The ad object is resumed, paused and destroyed alongside the
 * activity's own lifecycle.
 */
package com.nortavel.game.revealgame.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.nortavel.game.revealgame.R

class RewardVideoActivity : AppCompatActivity(), RewardedVideoAdListener{
    lateinit var mAd: RewardedVideoAd
    lateinit var progress: ProgressBar
    lateinit var sorryText: TextView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reward_video)

        progress = findViewById(R.id.progress_circle)
        sorryText = findViewById(R.id.sorry_text)
        sorryText.setOnClickListener { finish() }

        mAd = MobileAds.getRewardedVideoAdInstance(this)
        mAd.rewardedVideoAdListener = this

        loadRewardedVideoAd()
    }

    fun loadRewardedVideoAd() {
        // The ad unit id comes from a string resource, and the outcome arrives later through
        // onRewardedVideoAdLoaded or onRewardedVideoAdFailedToLoad.
        mAd.loadAd(getString(R.string.add_mob_reward_video),
                AdRequest.Builder().build())
    }

    override fun onResume() {
        mAd.resume(this)
        super.onResume()
    }

    override fun onPause() {
        mAd.pause(this)
        super.onPause()
    }

    override fun onDestroy() {
        mAd.destroy(this)
        super.onDestroy()
    }

    fun hideProgressBar() {
        progress.visibility = View.GONE
    }

    fun showSorryText() {
        hideProgressBar()
        sorryText.visibility = View.VISIBLE
    }

    override fun onRewarded(reward: RewardItem) {
        val resultIntent = Intent()
        // RESULT_OK is set only here, so closing the ad without a reward, or leaving through the
        // sorry text, reaches the caller as RESULT_CANCELED with no extras.
        resultIntent.putExtra("reward_amount", reward.amount)
        setResult(Activity.RESULT_OK, resultIntent)

        finish()
    }

    override fun onRewardedVideoAdClosed() {
        finish()
    }

    override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
        showSorryText()
    }

    override fun onRewardedVideoAdLeftApplication() {
    }

    override fun onRewardedVideoAdLoaded() {
        // show() is called only when the ad reports itself ready; otherwise the spinner stays
        // visible.
        if (mAd.isLoaded) {
            mAd.show()
            hideProgressBar()
        }
    }

    override fun onRewardedVideoAdOpened() {
    }

    override fun onRewardedVideoStarted() {
    }

}
