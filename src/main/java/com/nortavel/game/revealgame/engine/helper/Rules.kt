/*
 * Move checks on one Board row: whether a chosen run of column indexes touches an edge, is
 * contiguous and contains a hidden card, plus whether it is a given player's turn.
 */
package com.nortavel.game.revealgame.engine.helper

import com.nortavel.game.revealgame.model.Board

/**
 * True when either end of the selection counts as an edge; an empty array yields false.
 */
fun isFromEdge(board: Board, row: Int, indexes: IntArray): Boolean {
    return indexes.size >= 1 && ( _isFromEdge(board,row,indexes[0])
            || _isFromEdge(board,row,indexes[indexes.size-1]) )
}

/**
 * Column 0 and the last column count as edges even when their neighbours are hidden.
 */
private fun _isFromEdge(board: Board,row: Int,index: Int): Boolean {
    val leftEdge = index == 0
    val rightEdge = board.columns - 1 == index
    if( rightEdge || leftEdge ) {
        return true
    }
    // Not an edge only when both neighbours exist and are still hidden
    return !(  board.getCard( row, index-1 )?.isRevealed == false  &&
            board.getCard( row, index+1 )?.isRevealed == false)
}

fun <T> isPlayerTurn(turnPlayer: T, player: T): Boolean {
    return turnPlayer == player
}

/**
 * Each adjacent pair must differ by exactly 1 in either direction, so [3,4,5] and [5,4,3] pass
 * while [3,5] fails.
 */
fun isNoGap(indexes: IntArray): Boolean {
    if( indexes.size <= 1 ) return true
    indexes.indices.forEach {
        if ( Math.abs( indexes[it] - indexes[it+1] ) != 1 ) {
            return false
        }
        // Returning at the second-to-last index stops the loop before indexes[it+1] would go out
        // of range.
        if ( it == indexes.size - 2 ) {
            return true
        }
    }
    return false
}

/**
 * True when at least one selected card is still hidden; an index with no card (null) does not
 * count.
 */
fun isNonEmptyMove(board: Board, row: Int, indexes: IntArray): Boolean {
    return indexes.filter { board.getCard(row,it)?.isRevealed == false }.isNotEmpty()
}
