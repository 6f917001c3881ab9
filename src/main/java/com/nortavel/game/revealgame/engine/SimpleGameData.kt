/*
 * Holds two-player game state: the board, both players, whose turn it is (player1 first) and each
 * player's lives, starting at initLive.
 */
package com.nortavel.game.revealgame.engine

import com.nortavel.game.revealgame.model.Board

class SimpleGameData(var board: Board, player1: Player, player2: Player, initLive: Int) {
    var players: List<Player> = listOf(player1, player2)
    var turn: Player = player1
    var lives: Map<Player, Int> = mapOf(player1 to initLive, player2 to initLive)

}
