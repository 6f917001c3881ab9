package com.nortavel.game.revealgame.view.tooltips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Layer over the dashboard that holds the tour's tooltips. While passEvent is false it takes the
 * touches itself (so its click listener advances the tour); while true they go to the views below.
 */
public class TooltipMaskView extends FrameLayout {

    private boolean passEvent = true;

    public TooltipMaskView(Context context) {
        super(context);
    }

    public TooltipMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TooltipMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPassEvent(boolean passEvent) {
        this.passEvent = passEvent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (passEvent) {
            return false;
        }
        return super.onTouchEvent(event);
    }
}
