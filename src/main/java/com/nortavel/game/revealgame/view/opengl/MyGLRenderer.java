/*
 * Draws a grid of bones with OpenGL ES 2.0 and turns touch drags into a highlight bar. updateBoard
 * rebuilds the BoneBoard from a Board model, plays a crack sound on a qualifying change, and swaps
 * the field that onDrawFrame reads each frame. Hidden bones pulse and show their points, glow and
 * bold overlays, while revealed bones play a crack animation driven by a per-bone BoneStateAnim.
 * onSurfaceChanged must run before the first frame, because it sets the pixel-space mMVPMatrix and
 * the width and height that all layout math divides. Touch callbacks only store coordinates, and
 * the next frame reads them.
 */
package com.nortavel.game.revealgame.view.opengl;

import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import com.nortavel.game.revealgame.MyApplication;
import com.nortavel.game.revealgame.R;
import com.nortavel.game.revealgame.firebase.SettingsSharedPreferences;
import com.nortavel.game.revealgame.model.Board;
import com.nortavel.game.revealgame.view.widget.Bone;
import com.nortavel.game.revealgame.view.widget.BoneBoard;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyGLRenderer implements GLSurfaceView.Renderer, GLSurf.OnTouchMoveListener {

    private static final String TAG = "MyGLRenderer";


    private float mHeight;
    private float mWidth;

    /**
     * Padding in pixels taken off each side of both width and height before the space is divided
     * into cells.
     */
    private int marginInPixels = 0;

    private PointRed mPointRed;
    private PointBlue mPointBlue;
    private BoneWhole mBoneWhole;
    private BoneCrashUp mBoneCrackUp;
    private BoneCrashDown mBoneCrackDown;
    private BoneGlow mBoneGlow;
    private BoneBold mBoneBold;
    private Square mSelect;
    private float mAngle;


    /**
     * Projection times view, set in onSurfaceChanged; every shape's transform starts by
     * translating a copy of it.
     */
    private final float[] mMVPMatrix = new float[16];
    private final float[] mProjectionMatrix = new float[16];
    private final float[] mViewMatrix = new float[16];

    /**
     * Shared scratch matrix for rotating the crack halves; setRotateM overwrites it before each
     * use.
     */
    private final float[] mRotationMatrix = new float[16];
    /**
     * touched turns the selection bar on; the *Start fields are fixed at touch down, and
     * touchWidth/touchHeight follow the finger.
     */
    private boolean touched = false;
    private int touchWidth;
    private int touchHeight;
    private int touchWidthStart;
    private int touchHeightStart;
    private boolean startLeft;

    /**
     * Starts with 0 rows and 0 columns, so frames draw no bones until updateBoard runs, and the
     * first update's size check or empty loop makes isAnyNewBoneRevealed return false.
     */
    private BoneBoard boneBoard = new BoneBoard(0,0);
    /**
     * Column indexes selected within selectedRow; null means nothing is selected.
     */
    private int[] selectedIndexes;
    private int selectedRow;
    private boolean fromEdge;
    private MediaPlayer mp;
    private LastCardAnim lastCardAnim = null;
    /**
     * Start time of the previous frame, used by the 50 ms frame throttle in onDrawFrame.
     */
    long startTime = System.currentTimeMillis();
    /**
     * Phase in degrees for getSinY, advanced by 2 per call and wrapped at 360.
     */
    int angleSin = 0;

    public MyGLRenderer() {
    }

    /**
     * Recreates every shape each time the surface is created; the crack sound is made once.
     */
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {

        GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);

        mBoneWhole = new BoneWhole(MyApplication.getInstance().getBaseContext());
        mBoneCrackUp = new BoneCrashUp(MyApplication.getInstance().getBaseContext());
        mBoneCrackDown = new BoneCrashDown(MyApplication.getInstance().getBaseContext());
        mBoneGlow = new BoneGlow(MyApplication.getInstance().getBaseContext());
        mBoneBold = new BoneBold(MyApplication.getInstance().getBaseContext());
        mSelect = new Square();
        mPointRed = new PointRed(MyApplication.getInstance().getBaseContext());
        mPointBlue = new PointBlue(MyApplication.getInstance().getBaseContext());
        // The crack sound player is made once and kept when the surface is created again.
        if (mp == null)
            mp = MediaPlayer.create(MyApplication.getInstance().getBaseContext(), R.raw.break_bone);

    }


    /**
     * Each new bone comes from BoneFactory, given the model card and the bone now at the same
     * cell, so state from the old board can carry over. The sound needs the sound setting on, a
     * cell that changed, and a board not yet fully revealed, so the reveal that exposes the last
     * hidden bone plays no crack. Example: one of nine hidden bones flips to revealed, so the
     * sound plays; if it was the last hidden one, it does not.
     */
    public void updateBoard(Board board){
        BoneBoard newBoneBoard = new BoneBoard(board.getRows(), board.getColumns());
        for (int i = 0; i < board.getRows(); i++){
            for (int j = 0; j < board.getColumns(); j++) {
                newBoneBoard.putBone(BoneFactory.createBone(board.getCard(i, j), boneBoard.getBone(i, j)), i, j);
            }
        }
        if (SettingsSharedPreferences.isSettingsSoundOn() && isAnyNewBoneRevealed(boneBoard, newBoneBoard) && !isBoardRevealed(newBoneBoard)) {
            playCrackSound();
        }
        // The swap comes after the comparison, which needs the old board.
        boneBoard = newBoneBoard;
    }

    public int getMarginInPixels() {
        return marginInPixels;
    }

    public void setMarginInPixels(int marginInPixels) {
        this.marginInPixels = marginInPixels;
    }

    /**
     * Example: height 1000, margin 20, 4 rows gives (1000 - 40) / 4 = 240.
     */
    private float getRowHeignt(int rowsCount){
        return (mHeight - marginInPixels*2)/rowsCount;
    }

    private float getColumnWidth(int columnCount){
        return (mWidth - marginInPixels*2)/columnCount;
    }

    /**
     * Read by isSelected on later frames; fromEdge picks a glow alpha of 0.8 instead of 0.4.
     */
    public void updateSelection(int row, int[] selectedIndexes, boolean fromEdge) {
        this.selectedRow = row;
        this.selectedIndexes = selectedIndexes;
        this.fromEdge = fromEdge;
    }

    private boolean isSelected(int i, int j) {
        if (i == selectedRow && selectedIndexes != null){
            for (int ind = 0; ind < selectedIndexes.length; ind++) {
                if (j == selectedIndexes[ind]){
                    return true;
                }
            }
        }
        return false;
    }

    public void updateLastCard(int row, int col){
        Log.d(TAG, "last_card " + row + ", " + col);
        lastCardAnim = new LastCardAnim(row, col, boneBoard);
        revealAllBonesExceptLast(row, col);
        boneBoard.getBone(row, col).value = 0;
    }

    /**
     * Marks every non-null bone except (row, col) as revealed, so each of them plays the crack
     * animation from the next frame.
     */
    public void revealAllBonesExceptLast(int row, int col) {
        for (int i = 0; i < boneBoard.getRows(); i++) {
            for (int j = 0; j < boneBoard.getColumns(); j++) {
                if (i != row || j != col){
                    if (boneBoard.getBone(i, j) != null){
                        boneBoard.getBone(i, j).revealed = true;
                    }
                }
            }
        }
    }

    /**
     * Returns false when the dimensions differ. Otherwise it returns true for the first cell, with
     * both bones present, that went from hidden to revealed or from bold to not bold.
     */
    private boolean isAnyNewBoneRevealed(BoneBoard boneBoardOld, BoneBoard boneBoardNew) {
        if (boneBoardNew.getColumns() == boneBoardOld.getColumns() && boneBoardNew.getRows() == boneBoardOld.getRows()) {
            for (int x = 0; x < boneBoardNew.getRows(); x++) {
                for (int y = 0; y < boneBoardNew.getColumns(); y++) {
                    Bone newBone = boneBoardNew.getBone(x, y);
                    Bone oldBone = boneBoardOld.getBone(x, y);
                    if (newBone != null && oldBone != null && (newBone.revealed && !oldBone.revealed || (oldBone.isBold() && !newBone.isBold()))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when no non-null bone is hidden; a board with no bones counts as revealed.
     */
    public boolean isBoardRevealed(BoneBoard boneBoardNew) {
        for (int x = 0; x < boneBoardNew.getRows(); x++) {
            for (int y = 0; y < boneBoardNew.getColumns(); y++) {
                Bone bone = boneBoardNew.getBone(x, y);
                if (bone != null && !bone.revealed) {
                    return false;
                }
            }
        }
        return true;
    }

    private void playCrackSound() {
        mp.start();
    }


    public void onDrawFrame(GL10 unused) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // limit the frame rate to one frame per 50 ms
        long endTime = System.currentTimeMillis();
        // Example: 30 ms since the last frame, so the thread sleeps 20 ms, which holds the rate at
        // no more than about 20 frames per second.
        long dt = endTime - startTime;
        if (dt < 50){
            try {
                Thread.sleep(50 - dt);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Taken after the sleep, so the next interval is measured from this frame's real start.
        startTime = System.currentTimeMillis();

        float[] scratch = new float[16];
        float[] scratch1 = new float[16];
        float[] selectedScratch = new float[16];
        float[] scratchBone = new float[16];
        float[] scratchGlow = new float[16];

        // Shrinks each bone to 94% of its size, which leaves gaps between neighbours.
        float relativeScale = 0.94f;
        // The field is read once, so if updateBoard replaces it during the loop, the loop keeps
        // walking the board it started with.
        BoneBoard board = boneBoard;
        for (int i = 0; i < board.getRows(); i++){
            for (int j = 0; j < board.getColumns(); j++) {
                Bone bone = board.getBone(i, j);
                if (bone != null) {
                    float tX = getOffByInd(j, board.getColumns(), mWidth);
                    float tY = getOffByInd(i, board.getRows(), mHeight);
                    // Moves to the cell centre; the bone code below scales and rotates this copy.
                    Matrix.translateM(scratch, 0, mMVPMatrix, 0, tX, tY, 1.0f);

                    // bone behaviour

                    if (bone.revealed) {

                        Bone<BoneStateAnim> animBone = board.getBone(i, j);
                        float scaleBone = 1f * relativeScale;
                        // Width and height both use the row height, so bones stay square and are
                        // sized by rows, not columns.
                        float scaleH = scaleBone * getRowHeignt(board.getRows());
                        float scaleW = scaleBone * getRowHeignt(board.getRows());
                        if (animBone.state == null) {
                            animBone.state = new BoneStateAnim();
                        }
                        // The red bar is drawn before scaling, so it uses the unscaled cell
                        // transform and the column width.
                        drawCrash(scratch, getColumnWidth(board.getColumns()), animBone.state.getRatio());

                        Matrix.scaleM(scratch, 0, scratch, 0, scaleW * animBone.state.getCrashScale(), scaleH * animBone.state.getCrashScale(), 0);

                        //draw crack up
                        Matrix.setRotateM(mRotationMatrix, 0, animBone.state.getRotUp(), 0, 0, 1.0f);
                        Matrix.translateM(scratch1, 0, scratch, 0, 0f, animBone.state.getSepUp(), 0);
                        Matrix.multiplyMM(scratch1, 0, scratch1, 0, mRotationMatrix, 0);
                        mBoneCrackUp.draw(scratch1);

                        //draw crack down
                        Matrix.setRotateM(mRotationMatrix, 0, animBone.state.getRotDown(), 0, 0, 1.0f);
                        // The lower half reuses scratch in place, moving down by sepDown and
                        // turning by rotDown.
                        Matrix.translateM(scratch, 0, scratch, 0, 0f, -animBone.state.getSepDown(), 0);
                        Matrix.multiplyMM(scratch, 0, scratch, 0, mRotationMatrix, 0);
                        mBoneCrackDown.draw(scratch);

                        animBone.state.incIter();
                    } else {
                        Bone<BoneStateAnim> animBone = board.getBone(i, j);
                        if (animBone.state == null) {
                            animBone.state = new BoneStateAnim();
                        }
                        animBone.state.restartIter();
                        // bone sin

                        int angleSinBone = (animBone.state.getScalePlane() + 5) % 180;
                        animBone.state.setScalePlane(angleSinBone);

                        // A slower phase, 0.1 degree per frame and wrapping at 360, stored per
                        // bone and passed to drawPoints.
                        float angleSinBone360 = (animBone.state.getScalePlane360() + 0.1f) % 360;
                        animBone.state.setScalePlane360(angleSinBone360);

                        float sin = (float) Math.sin(Math.toRadians(angleSinBone));
                        float scaleBone = sin / 20f + 0.95f;

                        float scaleH = scaleBone * getRowHeignt(board.getRows());
                        float scaleW = scaleBone * getRowHeignt(board.getRows());


                        // Only the bone gets relativeScale, so the glow is about 6% larger and
                        // shows as a rim around it.
                        Matrix.scaleM(scratchBone, 0, scratch, 0, scaleW * relativeScale, scaleH * relativeScale, 0);
                        Matrix.scaleM(scratchGlow, 0, scratch, 0, scaleW, scaleH, 0);

                        // The glow is drawn before the bone, so the bone covers its middle.
                        if (isSelected(i, j)) {
                            float alpha;
                            if (fromEdge){
                                alpha = 0.8f;
                            } else {
                                alpha = 0.4f;
                            }
                            mBoneGlow.draw(scratchGlow, alpha, valueToColor(bone.value));
                        }
                        mBoneWhole.draw(scratchBone, 1f, valueToColor(bone.value));

                        if (bone.isBold()){
                            animBone.state.setupOnceBoldAnim();
                            mBoneBold.draw(scratchBone, 1f, MyApplication.getInstance().getResources().getColor(R.color.theme_dark_blue));
                        } else {
                            // After the bold flag clears, wasBold keeps drawing the overlay with
                            // the fading alpha and colour of the bold animation.
                            if (animBone.state.wasBold()){
                                BoneBoldAnim boldAnim = animBone.state.getBoldAnim();
                                mBoneBold.draw(scratchBone, boldAnim.getAlpha(), boldAnim.getColor());
                                boldAnim.incIter();
                            }
                        }

                        // points
                        drawPoints(bone.value, scratch, scaleBone, getRowHeignt(board.getRows()), angleSinBone360, 1f);
                    }

                }
            }
        }

        // Drawn after the grid so the flying points sit on top of the bones.
        if (lastCardAnim != null) {
            lastCardAnim.draw();
            lastCardAnim.incIter();
        }

        // The bar starts at the touch-down x and the current y, and its width is the x drag, which
        // is negative when dragging left. Its height is 25 - 20 * |drag| / width. Example: width
        // 1000 with a 500 px drag gives 15 px, and a full-width drag gives 5 px.
        if (touched) {

            float startScaleWidth = Math.abs(touchWidth - touchWidthStart)/mWidth;
            Matrix.translateM(selectedScratch, 0, mMVPMatrix, 0, touchWidthStart, touchHeight, 0.0f);
            Matrix.scaleM(selectedScratch, 0, selectedScratch, 0, touchWidth - touchWidthStart, 25 - 20*startScaleWidth, 0.0f);
            mSelect.draw(selectedScratch);

        }




    }

    /**
     * Java's % keeps the sign, so every negative value gives 0, -1 or -2 and falls to pink.
     * Example: 4 gives green, 5 gives blue and 6 gives pink.
     */
    private Integer valueToColor(int value) {
        Integer color;
        switch (value%3){
            case 1:
                color = MyApplication.getInstance().getResources().getColor(R.color.theme_green);
                break;
            case 2:
                color = MyApplication.getInstance().getResources().getColor(R.color.theme_blue);
                break;
            default:
                color = MyApplication.getInstance().getResources().getColor(R.color.theme_pink);
                break;
        }
        return color;
    }

    /**
     * The bar is 8 * scale wide and scale / 2 high, where scale is a sixth of the column width
     * times (1 - scaleMod). Example: a 240 px column gives 40, so at ratio 0 the bar is 320 x 20,
     * and at ratio 1 it vanishes.
     */
    private void drawCrash(float[] scratch, float sizeWBox, float scaleMod) {

        float scaleBone = sizeWBox/6;
        float scale = scaleBone*(1-scaleMod);
        float[] scratchStart = new float[16];

        Matrix.scaleM(scratchStart, 0, scratch, 0, 8*scale, scale/2, 0);
        mPointRed.draw(scratchStart);
    }

    /**
     * Positive values place that many red points evenly on a circle of radius half a unit in
     * scaled space, with 6.28 standing for a full turn; val 3 puts them at about 0, 2.09 and 4.19
     * rad. Negative values stack |val| blue points in a column shifted 4 px left.
     */
    private void drawPoints(int val, float[] scratch, float scaleBone, float sizeWBox, float angle360, float scaleCrash) {
        float scale = scaleBone*sizeWBox/6;

        if (val == 0 || scaleCrash < 0){
            return;
        }
        // positive values: red points on a circle
        if (val > 0){
            float[] scratchStart = new float[16];
            float[] scratchEnd = new float[16];
            Matrix.scaleM(scratchStart, 0, scratch, 0, scale, scale, 0);

            for (int i = 0; i < val; i++){
                float x = (float) Math.cos((6.28 / val )*i);
                float y = (float) Math.sin((6.28 / val )*i);
                Matrix.translateM(scratchEnd, 0, scratchStart, 0, x/2, y/2, 0);
                mPointRed.draw(scratchEnd);
            }
        } else {
            // negative values: blue points in a vertical column
            float[] scratchStart = new float[16];
            int valAbs = Math.abs(val);
            Matrix.translateM(scratchStart, 0, scratch, 0, -4f, 0, 0);
            Matrix.scaleM(scratchStart, 0, scratchStart, 0, scale, scale, 0);
            // scale/2/scale reduces to 1/2, so the column starts (n - 1) / 2 units up and steps 1
            // unit per point. Example: val -3 gives points at -1, 0 and 1.
            Matrix.translateM(scratchStart, 0, scratchStart, 0, 0, -(valAbs - 1)*scale/2/scale, 0);
            for (int i = 0; i < valAbs; i++){
                mPointBlue.draw(scratchStart);
                Matrix.translateM(scratchStart, 0, scratchStart, 0, 0f, 1f, 0);
            }
        }
    }

    float getSinY() {
        angleSin = (angleSin + 2) % 360;
        return (float) Math.sin(Math.toRadians(angleSin));
    }

    /**
     * Adds the margin and centres within the cell. Example: width 1000, margin 20, 4 columns gives
     * a 240 px cell, so column 1 sits at 20 + 240 + 120 = 380.
     */
    private float getOffByInd(int i, int maxCount, float maxSize){
        return marginInPixels + getOffByIndBasic(i, maxCount, maxSize - marginInPixels*2);
    }

    private float getOffByIndBasic(int i, int maxCount, float maxSize){
        float delta = maxSize/maxCount;
        float offset = delta/2;
        return i*delta + offset;
    }

    public void onSurfaceChanged(GL10 unused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        mWidth = width;
        mHeight = height;

        // this projection matrix is applied to object coordinates
        // in the onDrawFrame() method
        Matrix.orthoM(mProjectionMatrix, 0, 0, width, height, 0, 0, 50);
        // Eye at z = 1 looking at the origin with y up.
        Matrix.setLookAtM(mViewMatrix, 0, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mViewMatrix, 0);

    }

    public static int loadShader(int type, String shaderCode){

        // create a vertex shader type (GLES20.GL_VERTEX_SHADER)
        // or a fragment shader type (GLES20.GL_FRAGMENT_SHADER)
        int shader = GLES20.glCreateShader(type);

        // add the source code to the shader and compile it
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);

        // Returns the handle straight after compiling; checking the compile status is up to the
        // caller.
        return shader;
    }

    public static void checkGlError(String glOperation) {
        int error;
        // The first pending error is logged and thrown, so the loop body runs at most once.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, glOperation + ": glError " + error);
            throw new RuntimeException(glOperation + ": glError " + error);
        }
    }


    public float getAngle() {
        return mAngle;
    }

    public void setAngle(float angle) {
        mAngle = angle;
    }

    /**
     * Start and current points are equal, so the bar begins with zero width.
     */
    @Override
    public void onTouchDown(GLSurfaceView glSurf, float x, float y) {
        touchHeight = (int) y;
        touchWidth = (int) x;

        touchHeightStart = (int) y;
        touchWidthStart = (int) x;

        if (x < mWidth/2){
            startLeft = true;
        } else {
            startLeft = false;
        }

        touched = true;


    }

    @Override
    public void onTouchMove(GLSurfaceView glSurf, float x, float y) {
        touchHeight = (int) y;
        touchWidth = (int) x;
    }


    @Override
    public void onTouchUp(GLSurfaceView glSurf, float x, float y) {
        touched = false;
    }


    /**
     * Points of the last card fly outward over 10 frames. The scale grows from startScale / 4 to
     * 3/4 of startScale, the rotation from 0 to 3 rad, and the alpha falls from 1 to 0. Example:
     * width 1000 with 4 columns gives startScale 250, so the scale goes from 62.5 to 187.5.
     */
    class LastCardAnim {

        int iter = 0;
        int maxIter = 10;
        int row;
        int col;
        int val;
        float tX;
        float tY;
        float startScale;

        LastCardAnim(int row, int col, BoneBoard boneBoard){
            this.row = row;
            this.col = col;
            this.val = boneBoard.getBone(row, col).value;
            tX = getOffByInd(col, boneBoard.getColumns(), mWidth);
            tY = getOffByInd(row, boneBoard.getRows(), mHeight);
            // Uses the full width with no margin taken off, unlike the cell sizes.
            startScale = mWidth/boneBoard.getColumns();
        }
        public void restartIter(){
            this.iter = 1;
        }
        /**
         * Capped at maxIter, so once iter reaches 10, draw returns at once on every later frame.
         */
        public void incIter(){
            if (iter < maxIter) {
                iter++;
            }
        }

        float getRatio() {
            return (float) iter / (float)maxIter;
        }

        float getScaleDiff() {
            return (startScale/2) * getRatio();
        }

        float getAngle() {
            return 3 * getRatio();
        }

        float getAlpha(){
            return 1-getRatio();
        }

        public void draw() {

            // No draw once iter reaches maxIter, where incIter stops it.
            if (iter == maxIter) return;

            float[] scratch = new float[16];

            Matrix.translateM(scratch, 0, mMVPMatrix, 0, tX, tY, 1.0f);

            float scale = startScale/4 + getScaleDiff();

            float[] scratchStart = new float[16];
            float[] scratchEnd = new float[16];

            Matrix.scaleM(scratchStart, 0, scratch, 0, scale, scale, 0);
            // The same circle layout as drawPoints, turned by getAngle and faded by getAlpha; a
            // value of 0 or less draws nothing.
            for (int i = 0; i < val; i++){
                float x = (float) Math.cos(getAngle() + (6.28 / val )*i);
                float y = (float) Math.sin(getAngle() + (6.28 / val )*i);
                Matrix.translateM(scratchEnd, 0, scratchStart, 0, x/2, y/2, 0);
                mPointRed.draw(scratchEnd, getAlpha());
            }

        }

    }
}
