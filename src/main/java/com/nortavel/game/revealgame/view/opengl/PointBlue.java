package com.nortavel.game.revealgame.view.opengl;

import android.content.Context;
import android.graphics.Color;

/**
 * One point of a negative value, in its own colours.
 */
public class PointBlue extends TexturedQuad {

    public static final String graphic_name = "point_blue_new";

    public PointBlue(Context context) {
        super(context, graphic_name);
    }

    public void draw(float[] mvpMatrix) {
        drawQuad(mvpMatrix, 1f, Color.WHITE);
    }
}
