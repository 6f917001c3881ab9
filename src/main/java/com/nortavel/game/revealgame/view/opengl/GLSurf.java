package com.nortavel.game.revealgame.view.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.nortavel.game.revealgame.model.Board;
import com.nortavel.game.revealgame.view.widget.BonesViewController;

/**
 * The board view: a GLES 2 surface drawn by a MyGLRenderer. Touches go to the listener set by
 * BonesViewController and to the renderer; board, selection and last-card updates go straight to
 * the renderer, which swaps its fields for the render thread to read.
 */
public class GLSurf extends GLSurfaceView {

    /**
     * Same margin BonesViewController strips before mapping touches, so drawn cells line up with
     * touched ones.
     */
    private static final int MARGIN_IN_DP = 32;

    public interface OnTouchMoveListener {
        void onTouchDown(GLSurfaceView glSurf, float x, float y);

        void onTouchMove(GLSurfaceView glSurf, float x, float y);

        void onTouchUp(GLSurfaceView glSurf, float x, float y);
    }

    private final MyGLRenderer mRenderer;
    private OnTouchMoveListener onTouchMoveListener;

    public GLSurf(Context context, AttributeSet attrs) {
        super(context, attrs);

        setEGLContextClientVersion(2);
        mRenderer = new MyGLRenderer();
        mRenderer.setMarginInPixels(BonesViewController.convertDpToPixels(MARGIN_IN_DP, context));
        setRenderer(mRenderer);
    }

    public void setOnTouchMoveListener(OnTouchMoveListener onTouchMoveListener) {
        this.onTouchMoveListener = onTouchMoveListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();

        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (onTouchMoveListener != null) {
                    onTouchMoveListener.onTouchDown(this, x, y);
                }
                mRenderer.onTouchDown(this, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (onTouchMoveListener != null) {
                    onTouchMoveListener.onTouchMove(this, x, y);
                }
                mRenderer.onTouchMove(this, x, y);
                break;
            case MotionEvent.ACTION_UP:
                if (onTouchMoveListener != null) {
                    onTouchMoveListener.onTouchUp(this, x, y);
                }
                mRenderer.onTouchUp(this, x, y);
                break;
        }
        return true;
    }

    public void updateBoard(Board board) {
        mRenderer.updateBoard(board);
    }

    public void updateSelection(int row, int[] indexes, boolean fromEdge) {
        mRenderer.updateSelection(row, indexes, fromEdge);
    }

    public void updateLastCard(int row, int col) {
        mRenderer.updateLastCard(row, col);
    }
}
