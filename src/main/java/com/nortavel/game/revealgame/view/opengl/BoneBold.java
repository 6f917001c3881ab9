package com.nortavel.game.revealgame.view.opengl;

import android.content.Context;

/**
 * The outline drawn over a bold bone.
 */
public class BoneBold extends TexturedQuad {

    public static final String graphic_name = "bone_bold_new";

    public BoneBold(Context context) {
        super(context, graphic_name);
    }

    /**
     * The drawable is white, so the colour gives the shape its hue.
     */
    public void draw(float[] mvpMatrix, float alpha, int color) {
        drawQuad(mvpMatrix, alpha, color);
    }
}
