package com.nortavel.game.revealgame.engine

/**
 * The last card taken in a move: row i, column j and its value.
 */
class LastCard(val i: Int, val j: Int, val value: Int)
