/*
 * Listener whose methods all do nothing, installed by DrawingView as its default.
 */
package com.nortavel.game.revealgame.view.widget;

class EmptyOnTouchListener implements DrawingView.OnTouchMoveListener {
	@Override
	public void onTouchDown(DrawingView dw, float x, float y) {
	}

	@Override
	public void onTouchUp(DrawingView dw, float x, float y) {
	}

	@Override
	public void onTouchMove(DrawingView dw, float x, float y) {
	}
}
