/*
 * Pairs a test on the board with the move to make when that test holds.
 */
package com.nortavel.game.revealgame.engine

import com.nortavel.game.revealgame.model.Board

class MoveStrategy(val canMove: (board: Board) -> Boolean, val move: (board: Board) -> Pair<Int, IntArray>)
