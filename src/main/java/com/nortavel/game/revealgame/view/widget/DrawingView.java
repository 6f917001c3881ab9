/*
 * SurfaceView that forwards the positions of touch down, move and up events to a single listener.
 * setUp installs an EmptyOnTouchListener, so touches that arrive before setOnTouchMoveListener go
 * nowhere instead of hitting null. onTouchEvent returns true for every event, which claims the
 * whole gesture so later moves and the release keep arriving.
 */
package com.nortavel.game.revealgame.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

public class DrawingView extends SurfaceView {

	private final Paint paint;

	private OnTouchMoveListener onTouchMoveListener;

	private final String TAG = "draw_view";

	public interface OnTouchMoveListener {
		void onTouchDown(DrawingView dw, float x, float y);
		void onTouchUp(DrawingView dw, float x, float y);
		void onTouchMove(DrawingView dw, float x, float y);
	}

	public DrawingView(Context context) {
		super(context);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		setUp();
	}

	public DrawingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		setUp();
	}

	public DrawingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		setUp();
	}

	public void setOnTouchMoveListener(OnTouchMoveListener onTouchMoveListener) {
		this.onTouchMoveListener = onTouchMoveListener;
	}

	private final void setUp() {
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.FILL);

		onTouchMoveListener = new EmptyOnTouchListener();

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only these three actions reach the listener; cancel, or a second finger, calls none of
		// its methods.
		if (event.getAction() == android.view.MotionEvent.ACTION_MOVE) {
			onTouchMoveListener.onTouchMove(this, event.getX(), event.getY());
		} else if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
			onTouchMoveListener.onTouchDown(this, event.getX(), event.getY());
		} else if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
			onTouchMoveListener.onTouchUp(this, event.getX(), event.getY());
		}

		return true;
	}

}
