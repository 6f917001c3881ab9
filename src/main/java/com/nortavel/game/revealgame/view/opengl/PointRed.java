package com.nortavel.game.revealgame.view.opengl;

import android.content.Context;
import android.graphics.Color;

/**
 * One point of a positive value, in its own colours.
 */
public class PointRed extends TexturedQuad {

    public static final String graphic_name = "point_red_new";

    public PointRed(Context context) {
        super(context, graphic_name);
    }

    public void draw(float[] mvpMatrix) {
        drawQuad(mvpMatrix, 1f, Color.WHITE);
    }

    public void draw(float[] mvpMatrix, float alpha) {
        drawQuad(mvpMatrix, alpha, Color.WHITE);
    }
}
