package com.nortavel.game.revealgame.view.opengl;

import android.content.Context;

/**
 * The glow drawn behind a selected hidden bone.
 */
public class BoneGlow extends TexturedQuad {

    public static final String graphic_name = "bone_glow_new";

    public BoneGlow(Context context) {
        super(context, graphic_name);
    }

    /**
     * The drawable is white, so the colour gives the shape its hue.
     */
    public void draw(float[] mvpMatrix, float alpha, int color) {
        drawQuad(mvpMatrix, alpha, color);
    }
}
