/*
 * Each pair of board codes means: when the board's code equals the first array, move so that it
 * becomes the second.
 */
package com.nortavel.game.revealgame.engine

val simpleWinStrategies = arrayOf(
        makeStrategy(intArrayOf(0, 1, 0, 0, 0), intArrayOf(1, 0, 0, 0, 0)),
        makeStrategy(intArrayOf(1, 1, 0, 0, 0), intArrayOf(1, 0, 0, 0, 0)),
        makeStrategy(intArrayOf(1, 2, 0, 0, 0), intArrayOf(0, 2, 0, 0, 0))
)

val simpleLoseStrategies = arrayOf(
        makeStrategy(intArrayOf(0, 1, 0, 0, 0), intArrayOf(0, 0, 0, 0, 0)),
        makeStrategy(intArrayOf(1, 1, 0, 0, 0), intArrayOf(0, 1, 0, 0, 0)),
        makeStrategy(intArrayOf(1, 2, 0, 0, 0), intArrayOf(1, 1, 0, 0, 0)),
        makeStrategy(intArrayOf(0, 3, 0, 0, 0), intArrayOf(1, 2, 0, 0, 0))
)
