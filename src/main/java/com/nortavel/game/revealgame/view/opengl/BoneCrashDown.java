package com.nortavel.game.revealgame.view.opengl;

import android.content.Context;
import android.graphics.Color;

/**
 * The lower half of a revealed, cracked bone, in its own colours.
 */
public class BoneCrashDown extends TexturedQuad {

    public static final String graphic_name = "bone_2_new";

    public BoneCrashDown(Context context) {
        super(context, graphic_name);
    }

    public void draw(float[] mvpMatrix) {
        drawQuad(mvpMatrix, 1f, Color.WHITE);
    }
}
