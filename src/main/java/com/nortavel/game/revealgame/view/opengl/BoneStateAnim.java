package com.nortavel.game.revealgame.view.opengl;

/**
 * Animation state kept on a bone across board refreshes: the crack of a revealed bone, the idle
 * pulse of a hidden one, and the fade of its bold overlay.
 */
public class BoneStateAnim {

    private static final int maxIter = 10;
    private static final float maxRotation = 15f;
    private static final float maxSeparation = 0.12f;
    private static final float maxCrashGrowth = 0.06f;

    private int iter = 0;
    private int scalePlane = 0;
    private float scalePlane360 = 0f;
    private BoneBoldAnim boldAnim = null;

    /**
     * One crack step per frame; stops at maxIter, so the halves stay apart.
     */
    public void incIter() {
        if (iter < maxIter) {
            iter++;
        }
    }

    public void restartIter() {
        iter = 0;
    }

    /**
     * 0 when the crack starts, 1 when it is done.
     */
    public float getRatio() {
        return (float) iter / (float) maxIter;
    }

    public float getCrashScale() {
        return 1f + maxCrashGrowth * getRatio();
    }

    /**
     * Degrees about z; the halves turn opposite ways.
     */
    public float getRotUp() {
        return maxRotation * getRatio();
    }

    public float getRotDown() {
        return -maxRotation * getRatio();
    }

    /**
     * In bone heights. The renderer shifts the upper half by +getSepUp and the lower half by
     * -getSepDown, and its y grows downward on screen, so negative values move the halves apart.
     */
    public float getSepUp() {
        return -maxSeparation * getRatio();
    }

    public float getSepDown() {
        return -maxSeparation * getRatio();
    }

    public int getScalePlane() {
        return scalePlane;
    }

    public void setScalePlane(int scalePlane) {
        this.scalePlane = scalePlane;
    }

    public float getScalePlane360() {
        return scalePlane360;
    }

    public void setScalePlane360(float scalePlane360) {
        this.scalePlane360 = scalePlane360;
    }

    /**
     * Called every frame while the bone is bold; only the first call makes the fade, which then
     * plays once the bone stops being bold.
     */
    public void setupOnceBoldAnim() {
        if (boldAnim == null) {
            boldAnim = new BoneBoldAnim();
        }
    }

    public boolean wasBold() {
        return boldAnim != null;
    }

    public BoneBoldAnim getBoldAnim() {
        return boldAnim;
    }
}
