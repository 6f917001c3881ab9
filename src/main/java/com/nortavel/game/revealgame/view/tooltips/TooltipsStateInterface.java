/*
 * One step of a tooltip tour: its tooltip, its anchor view and the step that follows.
 */
package com.nortavel.game.revealgame.view.tooltips;

import android.view.View;

import com.tomergoldst.tooltips.ToolTip;

public interface TooltipsStateInterface {
    ToolTip getTooltip();

    TooltipsStateInterface nextState();

    View getAnchorView();
}
