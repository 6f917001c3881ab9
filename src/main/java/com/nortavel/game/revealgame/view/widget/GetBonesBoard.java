/*
 * One method, for any class that can supply its current BoneBoard.
 */
package com.nortavel.game.revealgame.view.widget;

public interface GetBonesBoard {
	BoneBoard getBoneBoard();
}
