/*
 * Runs a two-player card-reveal game over SimpleGameData. makeMove checks a move against the rules
 * list, then reveals the chosen cards on a copied board and passes the turn. When no unrevealed
 * card remains, it takes the last card's value off the mover's lives. It updates the data it is
 * given and returns it along with a per-player notification function. move applies that function
 * to each player, so each post builder decides what a given player is sent.
 */
package com.nortavel.game.revealgame.engine

import android.support.v4.util.Pair
import com.nortavel.game.revealgame.engine.helper.isFromEdge
import com.nortavel.game.revealgame.engine.helper.isNoGap
import com.nortavel.game.revealgame.engine.helper.isNonEmptyMove
import com.nortavel.game.revealgame.engine.helper.isPlayerTurn
import com.nortavel.game.revealgame.model.Board

/**
 * Order matters: checkAllRules stops at the first failure, so a wrong-turn message is reported
 * ahead of any move-shape message.
 */
val rules: Array<(SimpleGameData, Player, Int, IntArray) -> Pair<Boolean, String?>> = arrayOf(
        ::ruleIsPlayerTurn,
        ::ruleIsFromEdge,
        ::ruleIsNonEmptyMove,
        ::ruleIsNoGap
)

/**
 * Returns the first element that differs from player; with no such element, get(0) throws.
 */
fun Set<Player>.getOther(player: Player): Player = filter { it != player }.get(0)

/**
 * Builds the viewer-relative view: YOU holds the given player's lives and OPPONENT holds the other
 * key's lives.
 */
fun getIdentityLivesMap(player: Player, lives: Map<Player, Int>): IdentityLiveMap {
    val identMap = IdentityLiveMap()
    identMap.put(IdentityLiveMap.Keys.YOU, lives[player])
    identMap.put(IdentityLiveMap.Keys.OPPONENT, lives[lives.keys.getOther(player)])
    return identMap
}


/**
 * Points are the player's remaining lives floored at zero: 5 gives 5, -3 gives 0, and a missing
 * entry gives 0.
 */
fun computePoints(player: Player, winner: Player, lives: Map<Player, Int>): Int {
    return (lives[player] ?: 0).let { if (it > 0) it else 0 }
}

/**
 * Each player is sent the last card's position, their own relative lives, whether they won, and
 * their points.
 */
fun makeEndGamePost(lives: Map<Player, Int>,
                    lastCard: LastCard,
                    winner: Player
): (Player) -> Unit =
        { player: Player ->
            player.postEnd(
                    Pair(lastCard.i, lastCard.j),
                    getIdentityLivesMap(player, lives),
                    player == winner,
                    computePoints(player, winner, lives)
            )
        }

/**
 * Only the recipient is posted to, so the same function can be handed to every player in move.
 */
fun makeInfoPost(recipient: Player, info: String): (Player) -> Unit =
        { player ->
            if (player == recipient) {
                player.postInfo(info)
            }
        }

/**
 * Every player gets the board, flagged true only for the player whose turn it now is.
 */
fun makeBoardPost(board: Board, turn: Player): (Player) -> Unit =
        { player ->
            player.postBoard(board, player == turn)
        }

fun makeInitDataPost(board: Board, turn: Player, lives: Map<Player, Int>) =
        { player: Player -> player.postInitData(board, player == turn, getIdentityLivesMap(player, lives)) }


fun makeLastCardAndLivesPost(lives: Map<Player, Int>, lastCard: LastCard): (Player) -> Unit =
        { player ->
            player.postLastCardAndLives(
                    Pair(lastCard.i, lastCard.j),
                    getIdentityLivesMap(player, lives)
            )
        }

/**
 * The game ends as soon as any entry is at or below zero.
 */
fun <T> isGameEnd(lives: Map<T, Int>): Boolean = lives.filter { it.value <= 0 }.isNotEmpty()

// true when no card on the board is left unrevealed
fun isMatchEnd(board: Board): Boolean =
        (0 until board.getRows()).map { row ->
            board.getRow(row).map { card ->
                card?.isRevealed ?: true
            }.filter { it == false }.fold(true) { p, n -> p && n }
        }.filter { it == false }.fold(true) { p, n -> p && n }

/**
 * The fold passes the first failing pair through unchanged, so no rule after it is invoked; an
 * empty array yields (true, null).
 */
fun checkAllRules(rules: Array<(SimpleGameData, Player, Int, IntArray) -> Pair<Boolean, String?>>, data: SimpleGameData, player: Player, row: Int, indexes: IntArray): Pair<Boolean, String?> =
        rules.fold(Pair<Boolean, String?>(true, null), { p, n -> if (p.first == true) n.invoke(data, player, row, indexes) else p })

fun ruleIsFromEdge(data: SimpleGameData, player: Player, row: Int, indexes: IntArray): Pair<Boolean, String?> = if (isFromEdge(data.board, row, indexes)) {
    Pair<Boolean, String?>(true, null)
} else {
    Pair<Boolean, String?>(false, "Wrong move! try start from edge")
}

fun ruleIsNoGap(data: SimpleGameData, player: Player, row: Int, indexes: IntArray): Pair<Boolean, String?> = if (isNoGap(indexes)) {
    Pair<Boolean, String?>(true, null)
} else {
    Pair<Boolean, String?>(false, "Wrong move! There cannot be gap !")
}

fun ruleIsPlayerTurn(data: SimpleGameData, player: Player, row: Int, indexes: IntArray): Pair<Boolean, String?> = if (isPlayerTurn(data.turn, player)) {
    Pair<Boolean, String?>(true, null)
} else {
    Pair<Boolean, String?>(false, "It is not your turn!")
}

fun ruleIsNonEmptyMove(data: SimpleGameData, player: Player, row: Int, indexes: IntArray): Pair<Boolean, String?> = if (isNonEmptyMove(data.board, row, indexes)) {
    Pair<Boolean, String?>(true, null)
} else {
    Pair<Boolean, String?>(false, "Wrong move! nothin")
}


fun getLastCard(board: Board, row: Int, indexes: IntArray): LastCard {
    val rowCards = board.getRow(row)
    // Scans indexes from last to first and keeps those whose card exists and is unrevealed. For
    // example, [0,1,2] with card 2 already revealed picks 1. If nothing qualifies, [0] throws.
    val columnInd = indexes.reversedArray().filter {
        rowCards[it]?.let {
            return@filter !it.isRevealed
        }
        false
    }[0]

    return LastCard(row, columnInd, rowCards[columnInd]!!.value)
}

/**
 * Reveals on board.copy() and skips null or already revealed cards.
 */
fun changeBoard(board: Board, row: Int, indexes: IntArray): Board =
        board.copy().also { newBoard ->
            indexes.map { newBoard.getCard(row, it) }
                    .filterNotNull()
                    .filter { it.isRevealed.not() }
                    .forEach { it.isRevealed = true }
        }

/**
 * Only turn's lives change: 10 lives and a card of value 4 give 6; other entries are copied as
 * they are.
 */
fun computeLives(turn: Player, lives: Map<Player, Int>, lastCard: LastCard): Map<Player, Int> {
    return HashMap<Player, Int>().also {
        lives.keys.forEach { key ->
            run {
                it[key] = if (key == turn) {
                    lives[key]!! - lastCard.value
                } else {
                    lives[key]!!
                }
            }
        }
    }
}

/**
 * Keeps the player with the most lives; on a tie, the key met earlier in iteration wins.
 */
fun getWinner(lives: Map<Player, Int>): Player =
        lives.keys.reduce { acc, player -> if ((lives[player] ?: 0) > (lives[acc] ?: 0)) player else acc }


fun makeMove(data: SimpleGameData, player: Player, row: Int, indexes: IntArray): Pair<SimpleGameData, (Player) -> Unit> {
    val ruleCheckResult = checkAllRules(rules, data, player, row, indexes)
    // A failed rule leaves data untouched, and only the mover receives the message.
    val stateFun = if (ruleCheckResult.first == false) {
        Pair(data, makeInfoPost(player, ruleCheckResult.second ?: ""))
    } else {
        // Must run before changeBoard, because it selects among cards that are still unrevealed.
        val lastCard = getLastCard(data.board, row, indexes)
        val newBoard = changeBoard(data.board, row, indexes)
        data.board = newBoard
        // The turn flips before the match-end check, so the board post marks the next player.
        data.turn = data.players.toSet().getOther(data.turn)
        if (isMatchEnd(newBoard)) {
            // The lives change only when the board is fully revealed, and it is charged to the
            // player who made this move.
            val newLives = computeLives(player, data.lives, lastCard)
            data.lives = newLives
            if (isGameEnd(newLives)) {
                Pair(data, makeEndGamePost(newLives, lastCard, getWinner(newLives)))
            } else
                Pair(data, makeLastCardAndLivesPost(newLives, lastCard))
        } else {
            Pair(data, makeBoardPost(newBoard, data.turn))
        }
    }
    return stateFun
}

/**
 * Fans the single notification out to every player, then returns the updated data.
 */
fun move(data: SimpleGameData, player: Player, row: Int, indexes: IntArray): SimpleGameData {
    val result = makeMove(data, player, row, indexes)
    data.players.forEach { player ->
        result.second(player)
    }
    return result.first
}

/**
 * Sends each player the current board, their turn flag and their relative lives.
 */
fun sendInitData(data: SimpleGameData) {
    val postInitData = makeInitDataPost(data.board, data.turn, data.lives)
    data.players.forEach { postInitData(it) }
}
