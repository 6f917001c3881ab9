package com.nortavel.game.revealgame.view.opengl;

import android.graphics.Color;

import com.nortavel.game.revealgame.MyApplication;
import com.nortavel.game.revealgame.R;

/**
 * Fades the bold overlay out over maxIter frames: alpha goes from 1 to 0 while the colour goes
 * from the bold colour to white. It stays at alpha 0 when done.
 */
public class BoneBoldAnim {

    private static final int maxIter = 10;

    private final int startColor;
    private int iter = 0;

    BoneBoldAnim() {
        startColor = MyApplication.getInstance().getResources().getColor(R.color.theme_dark_blue);
    }

    private float getRatio() {
        return (float) iter / (float) maxIter;
    }

    public float getAlpha() {
        return 1f - getRatio();
    }

    public int getColor() {
        float ratio = getRatio();
        return Color.rgb(
                (int) (Color.red(startColor) + (255 - Color.red(startColor)) * ratio),
                (int) (Color.green(startColor) + (255 - Color.green(startColor)) * ratio),
                (int) (Color.blue(startColor) + (255 - Color.blue(startColor)) * ratio));
    }

    public void incIter() {
        if (iter < maxIter) {
            iter++;
        }
    }
}
