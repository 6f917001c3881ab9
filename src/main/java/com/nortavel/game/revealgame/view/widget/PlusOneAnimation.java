/*
 * Counts a number up one step at a time with a pulsing increment label. Each step shrinks and
 * fades incrementText in, writes the next value into valueText, then grows and fades the label
 * out. Steps chain through animation-end callbacks rather than a loop, and each step takes about
 * 350 ms: a 50 ms offset, 100 ms in and 200 ms out. The chain stops once the written value reaches
 * endVal.
 */
package com.nortavel.game.revealgame.view.widget;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

public class PlusOneAnimation {

    final TextView valueText;
    final TextView incrementText;
    final int endVal;
    final int startVal;

    public PlusOneAnimation(TextView valueText, TextView incrementText,int startVal, int endVal) {
        this.valueText = valueText;
        this.incrementText = incrementText;
        this.endVal = endVal;
        this.startVal = startVal;
    }


    public void start() {
        incrementText.setVisibility(View.VISIBLE);
        // The first value shown is startVal+1. For startVal 3 and endVal 5 the text becomes 4,
        // then 5, and then the label hides. If endVal is not above startVal, one step still runs
        // and writes startVal+1.
        oneAnimIteration(startVal+1);
    }

    private void oneAnimIteration(final int count) {

        AnimationSet as = new AnimationSet(true);
        // A pivot of 1f relative to self on both axes is the label's bottom-right corner. The
        // label shrinks from 1.2 to 0.8 toward that corner while the alpha animation fades it in
        // from 0 to 1.
        ScaleAnimation sa = new ScaleAnimation(1.2f, 0.8f, 1.2f, 0.8f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 1f);
        AlphaAnimation aa = new AlphaAnimation(0f, 1f);
        as.addAnimation(sa);
        as.addAnimation(aa);
        // valueText changes only after this fade-in ends, so the new number appears while the
        // label is fully visible.
        as.setAnimationListener(new EndAnimListener(() -> middleAnimation(count)));
        // Duration set on the AnimationSet applies to both child animations.
        as.setDuration(100);
        as.setStartOffset(50);
        incrementText.startAnimation(as);
    }

    private void middleAnimation(final int count) {
        valueText.setText(String.valueOf(count));
        AnimationSet as = new AnimationSet(true);
        ScaleAnimation sa = new ScaleAnimation(0.8f, 1.2f, 0.8f, 1.2f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 1f);
        AlphaAnimation aa = new AlphaAnimation(1f, 0f);
        as.addAnimation(sa);
        as.addAnimation(aa);
        as.setAnimationListener(new EndAnimListener(() -> endIteration(count)));
        as.setDuration(200);
        incrementText.startAnimation(as);
    }


    private void endIteration(final int count) {

        // Using >= rather than == ends the chain after a single step when startVal already meets
        // or passes endVal.
        if (count >= endVal) {
            //End at last animation
            incrementText.setVisibility(View.INVISIBLE);
        } else {
                oneAnimIteration(count + 1);
        }
    }

    /**
     * Callback run when an animation ends; the lambdas above use it to schedule the next phase
     * with the same count.
     */
    public interface EndAnimationListenerIntrface {
        void action();
    }

    static class EndAnimListener implements Animation.AnimationListener {
        PlusOneAnimation.EndAnimationListenerIntrface endAnimationListener;

        EndAnimListener(PlusOneAnimation.EndAnimationListenerIntrface endAnimationListener) {
            this.endAnimationListener = endAnimationListener;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Only the end event advances the chain; start and repeat events do nothing.
            endAnimationListener.action();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
