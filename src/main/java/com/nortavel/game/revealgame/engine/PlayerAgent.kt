/*
 * Builds moves as a row index plus card indexes, either at random or from board codes that count
 * rows by how many unrevealed cards they have. A code strategy matches the board's current code,
 * subtracts the target code, and reads from that difference which row size to use and how many
 * cards to take. It then picks a random row of that size and takes its unrevealed cards from one
 * end.
 */
package com.nortavel.game.revealgame.engine

import com.nortavel.game.revealgame.model.Board
import com.nortavel.game.revealgame.model.Card

val randomMoveStrategy = MoveStrategy({ true }, ::randomMove)

/**
 * Gives a uniform integer in 0 until size, and gives 0 when size is 0.
 */
fun randomInt(size: Int) = (Math.random() * size).toInt()

fun <T> randomPickA(arr: Array<T>): T? =
        if (arr.size > 0) arr[randomInt(arr.size)] else null

fun Array<Any>.randomPick() = randomPickA(this)

fun Array<Int>.randomPickInt() = randomPickA(this)

fun getUnrevealedCardsCount(cards: Array<Card?>) =
        cards.filterNotNull().count { !it.isRevealed() }

/**
 * Orders indexes from the left or the right end, keeps only unrevealed cards (null slots are
 * skipped), and returns the first amount of them.
 */
fun getIndexesFromRow(cards: Array<Card?>, amount: Int, left: Boolean): IntArray {
    if (amount == 0) return intArrayOf()
    val source = if (left)
        IntArray(cards.size) { it }
    else
        IntArray(cards.size) { cards.size - 1 -  it }
    return source.filter { !(cards[it]?.isRevealed() ?: true) }.slice(0..(amount - 1)).toIntArray()
}

fun getIndexesFromRow(cards: Array<Card?>, amount: Int): IntArray {
    val options = arrayOf(true, false)
    return getIndexesFromRow(cards, amount, randomPickA(options)!!)
}

fun getIndexesFromRowRandom(cards: Array<Card?>): IntArray {
    val options = arrayOf(true, false)
    val unrevealed = getUnrevealedCardsCount(cards)
    // Takes between 1 and all of the row's unrevealed cards.
    val amount = randomInt(unrevealed) + 1
    return getIndexesFromRow(cards, amount, randomPickA(options)!!)
}

fun randomMove(board: Board): Pair<Int, IntArray> {
    val rows = (0 until board.rows).filter { getUnrevealedCardsCount(board.getRow(it)) > 0 }
    // When no row has unrevealed cards, returns row 0 with no card indexes.
    return rows.toTypedArray().randomPickInt()?.let {
        return Pair(it, getIndexesFromRowRandom(board.getRow(it)))
    } ?: Pair(0, intArrayOf())
}

// Index i holds how many rows have exactly i + 1 unrevealed cards
fun boardToCode(board: Board): IntArray {
    val lengths = (0 until board.rows).map { getUnrevealedCardsCount(board.getRow(it)) }
    val cleanLengths = lengths.filter { it > 0 }
    val result = IntArray(board.columns)
    cleanLengths.forEach { result[it - 1] += 1 }
    return result
}

fun arrayDiff(first: IntArray, second: IntArray) = IntArray(first.size) { first[it] - second[it] }

fun getValInCode(code: IntArray, index: Int) = if (index >= code.size) 0 else code[index]

fun codeArrayEquals(first: IntArray, second: IntArray): Boolean {
    // Compares over the longer array and treats missing entries as 0, so codes of different
    // lengths can still be equal.
    val rngOuter = maxOf(first.indices, second.indices, compareBy<IntRange> { it.last })
    return rngOuter.filter { getValInCode(first, it) != getValInCode(second, it) }.isEmpty()
}

/**
 * The +1 entry marks the size of the row that shrinks, so +1 at index 1 means a row of two
 * unrevealed cards.
 */
fun getRowSizeFromDiffCode(diffCode: IntArray) = diffCode.indices.filter { diffCode[it] == 1 }.first() + 1

// Cards taken = size of the shrinking row minus the size it shrinks to (-1 when the row disappears)
fun getCardsAmountFromDiffCode(diffCode: IntArray): Int {
    // For example, diff [-1,1,0] gives 1 - 0 = 1 card, and diff [0,1,0] gives 1 - (-1) = 2 cards,
    // which is the whole row.
    val start = diffCode.indices.filter { diffCode[it] == 1 }.first()
    val end = diffCode.indices.filter { diffCode[it] == -1 }.let { it.getOrElse(0) { -1 } }
    return start - end
}

fun codeToDiffCode(board: Board, codeNext: IntArray): IntArray {
    val boardCode = boardToCode(board)
    return arrayDiff(boardCode, codeNext)
}

fun getRowsWithSize(board: Board, size: Int) = (0 until board.rows).filter { getUnrevealedCardsCount(board.getRow(it)) == size }.toIntArray()

fun codeToMove(board: Board, code: IntArray): Pair<Int, IntArray> {
    val diffCode = codeToDiffCode(board, code)
    val rowSize = getRowSizeFromDiffCode(diffCode)
    val outAmount = getCardsAmountFromDiffCode(diffCode)
    return getRowsWithSize(board, rowSize).toTypedArray().randomPickInt()?.let {
        Pair(it, getIndexesFromRow(board.getRow(it), outAmount))
    } ?: Pair(0, intArrayOf())
}

fun makeStrategy(codeIn: IntArray, codeOut: IntArray) = MoveStrategy(
        { it -> codeArrayEquals(boardToCode(it), codeIn) },
        { it -> codeToMove(it, codeOut) }
)
