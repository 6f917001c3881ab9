/*
 * Runs the dashboard's guided tooltip tour as a linked chain of TooltipsState nodes, shown one at
 * a time over a click-catching mask. setupStates must run before firstTime or afterTutorial, since
 * it builds both chains: start game, reward video, social, ranking, then settings behind an empty
 * head node, and a single start-game tip for after the tutorial. A click on the mask or a user
 * dismissal advances the chain through tooltipClickListener, and when the chain ends the mask is
 * hidden.
 */
package com.nortavel.game.revealgame.view.tooltips;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.view.ViewGroup;

import com.nortavel.game.revealgame.R;
import com.tomergoldst.tooltips.ToolTip;
import com.tomergoldst.tooltips.ToolTipsManager;

public class DashboardTooltips implements ToolTipsManager.TipListener {
    ToolTipsManager mToolTipsManager;
    TooltipMaskView mask;
    /**
     * Current node; while it is null, clicks do nothing.
     */
    TooltipsStateInterface state = null;
    TooltipsStateInterface stateFirst;

    TooltipsStateInterface stateAfterTutorial;
    private Context context;
    private ViewGroup root;
    /**
     * Dismisses the current tip by its anchor, steps to the next node, and shows that node or
     * hides the mask at the end.
     */
    TooltipClickListener tooltipClickListener = new TooltipClickListener() {
        @Override
        public void click() {
            if (state != null) {
                // The empty head node has no anchor, so there is nothing to dismiss for it.
                if (state.getAnchorView() != null) {
                    mToolTipsManager.findAndDismiss(state.getAnchorView());
                }

                state = state.nextState();

                if (state != null) {
                    mToolTipsManager.show(state.getTooltip());
                } else {
                    mask.setVisibility(View.GONE);
                }
            }
        }
    };

    public DashboardTooltips(Context context, TooltipMaskView mask, ViewGroup root) {
        this.root = root;
        this.context = context;
        mToolTipsManager = new ToolTipsManager(this);

        this.mask = mask;
    }

    public void setupStates(View startGame, View rewardVideo, View social, View ranking, View settings) {
        //setup regular program
        ToolTip.Builder builderSettingsTip = getBuilder(settings, context.getString(R.string.tooltip_settings), 1, 2);
        TooltipsStateInterface settingsTip = new TooltipsState(settings, builderSettingsTip, null);

        ToolTip.Builder builderRankingTip = getBuilder(ranking, context.getString(R.string.tooltip_ranking), 1, 2);
        TooltipsStateInterface rankingTip = new TooltipsState(ranking, builderRankingTip, settingsTip);


        ToolTip.Builder builderSocialTip = getBuilder(social, context.getString(R.string.tooltip_social), 1, 2);
        TooltipsStateInterface socialTip = new TooltipsState(social, builderSocialTip, rankingTip);

        ToolTip.Builder builderVideoTip = getBuilder(rewardVideo, context.getString(R.string.tooltip_video), 1, 1);
        TooltipsStateInterface videoTip = new TooltipsState(rewardVideo, builderVideoTip, socialTip);

        ToolTip.Builder builderStartFirstTip = getBuilder(startGame, context.getString(R.string.tooltip_startgame_first), 0, 0);
        TooltipsStateInterface startFirstTip = new TooltipsState(startGame, builderStartFirstTip, videoTip);


        // Head with no anchor or builder: firstTime shows nothing, and the first click moves to
        // the start-game tip. From firstTime, six clicks reach the end: five show the tips and the
        // sixth hides the mask.
        TooltipsStateInterface emptyTip = new TooltipsState(null, null, startFirstTip);

        stateFirst = emptyTip;
        //setup start after tutorial
        ToolTip.Builder builderStartAfterTutorialTip = getBuilder(startGame, context.getString(R.string.tooltip_startgame_after_tutorial), 0, 0);
        TooltipsStateInterface startAfterTutorialTip = new TooltipsState(startGame, builderStartAfterTutorialTip, null);

        stateAfterTutorial = startAfterTutorialTip;
    }

    /**
     * Starts the full tour without showing a tip yet; the first click shows the first one.
     */
    public void firstTime() {
        mask.setVisibility(View.VISIBLE);
        mask.setPassEvent(false);
        mask.setOnClickListener(v -> tooltipClickListener.click());
        state = stateFirst;
    }

    public void afterTutorial() {
        mask.setVisibility(View.VISIBLE);
        mask.setPassEvent(false);
        mask.setOnClickListener(v -> tooltipClickListener.click());
        state = stateAfterTutorial;
        // Unlike firstTime, the single tip is shown at once, so one click dismisses it and hides
        // the mask.
        mToolTipsManager.show(state.getTooltip());

    }

    ToolTip.Builder getBuilder(View anchor, String textIn, int position, int align) {
        Typeface gothamBold = Typeface.createFromAsset(context.getAssets(), "gotham_bold.ttf");
        TypefaceSpan gothamBoldSpan = new CustomTypefaceSpan("", gothamBold);
        SpannableStringBuilder text = new SpannableStringBuilder(textIn);
        text.setSpan(gothamBoldSpan, 0, textIn.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        ToolTip.Builder b = new ToolTip.Builder(context, anchor, root, text, position);
        b.setGravity(1);
        b.setAlign(align);
        b.setBackgroundColor(context.getResources().getColor(R.color.theme_dark_blue));
        b.setTextColor(context.getResources().getColor(R.color.colorPrimaryOpposite));
        b.setTextSize(16);
        return b;
    }

    @Override
    public void onTipDismissed(View view, int anchorViewId, boolean byUser) {
        // Only dismissals the library reports as made by the user advance the tour.
        if (byUser) {
            tooltipClickListener.click();
        }
    }


    interface TooltipClickListener {
        void click();
    }

}
