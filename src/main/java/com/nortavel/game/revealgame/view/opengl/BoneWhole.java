package com.nortavel.game.revealgame.view.opengl;

import android.content.Context;

/**
 * A hidden bone.
 */
public class BoneWhole extends TexturedQuad {

    public static final String graphic_name = "bone_whole_new";

    public BoneWhole(Context context) {
        super(context, graphic_name);
    }

    /**
     * The drawable is white, so the colour gives the shape its hue.
     */
    public void draw(float[] mvpMatrix, float alpha, int color) {
        drawQuad(mvpMatrix, alpha, color);
    }
}
