/*
 * Base for per-level dialog content: a layout id plus code that fills the inflated view, with the
 * level set by the factory.
 */
package com.nortavel.game.revealgame.view.dialog.progressinfo;

import android.view.View;

public abstract class ViewDataProgressInfo {

    public Integer level;

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Integer getLevel() {
        return level;
    }

    public abstract int getLayoutId();

    public abstract void setupView(View view);

}
