/*
 * One node of a tooltip tour: an anchor view, a builder and the next node. getTooltip builds a new
 * ToolTip on each call, so a node with a null builder, like DashboardTooltips' empty head, must
 * never be shown.
 */
package com.nortavel.game.revealgame.view.tooltips;

import android.view.View;

import com.tomergoldst.tooltips.ToolTip;

public class TooltipsState implements TooltipsStateInterface {
    View anchor;
    ToolTip.Builder builder;
    TooltipsStateInterface nextState;

    public TooltipsState(View anchor, ToolTip.Builder builder, TooltipsStateInterface nextState) {
        this.builder = builder;
        this.nextState = nextState;
        this.anchor = anchor;
    }

    @Override
    public View getAnchorView() {
        return anchor;
    }

    @Override
    public ToolTip getTooltip() {
        return builder.build();
    }

    @Override
    public TooltipsStateInterface nextState() {
        return nextState;
    }
}
