/*
 * Returns the move of the first listed strategy whose condition matches the board, or a random
 * move when none matches.
 */
package com.nortavel.game.revealgame.engine

import com.nortavel.game.revealgame.model.Board

class AutoMove(val moveStrategies: Array<MoveStrategy>) {
    fun move(board: Board): Pair<Int, IntArray> {
        return getStrategy(board).move(board)
    }

    fun getStrategy(board: Board): MoveStrategy {
        moveStrategies.forEach {
            if (it.canMove(board))
                return it
        }
        return randomMoveStrategy
    }
}
