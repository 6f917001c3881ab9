package com.nortavel.game.revealgame.view.opengl;

import android.content.Context;
import android.graphics.Color;

/**
 * The upper half of a revealed, cracked bone, in its own colours.
 */
public class BoneCrashUp extends TexturedQuad {

    public static final String graphic_name = "bone_1_new";

    public BoneCrashUp(Context context) {
        super(context, graphic_name);
    }

    public void draw(float[] mvpMatrix) {
        drawQuad(mvpMatrix, 1f, Color.WHITE);
    }
}
