/*
 * Maps each shape's graphic name to one of seven texture names made by a single glGenTextures
 * call, through a lazily created singleton. The first getInstance call must run on a thread with a
 * current GL context, because the constructor calls GLES20.
 */
package com.nortavel.game.revealgame.view.opengl;

import android.opengl.GLES20;

import java.util.HashMap;

public class TextureManager {

    private static TextureManager textureManager;

    private HashMap<String, Integer> texIds = new HashMap<>();

    private TextureManager() {
        int texturenames[] = new int[7];
        GLES20.glGenTextures(7, texturenames, 0);
        texIds.put(BoneWhole.graphic_name, texturenames[0]);
        texIds.put(BoneCrashUp.graphic_name, texturenames[1]);
        texIds.put(BoneCrashDown.graphic_name, texturenames[2]);
        texIds.put(BoneGlow.graphic_name, texturenames[3]);
        texIds.put(PointRed.graphic_name, texturenames[4]);
        texIds.put(PointBlue.graphic_name, texturenames[5]);
        texIds.put(BoneBold.graphic_name, texturenames[6]);
    }

    public static TextureManager getInstance(){
        if(textureManager == null) {
            return textureManager = new TextureManager();
        } else {
            return textureManager;
        }
    }

    public int getTexIdByName(String name) {
        // A name that is not in the map makes get return null, and unboxing it to int throws
        // NullPointerException.
        return texIds.get(name);
    }
}
