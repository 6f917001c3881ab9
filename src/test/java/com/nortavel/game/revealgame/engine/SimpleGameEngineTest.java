/*
 * Drives the Kotlin game engine directly: moves go through SimpleGameEngineKt.move, and two
 * Recorder players log each post as a string, seen from their own side. Each test compares those
 * logs and the game data with expected values. Boards come from int rows and are compared through
 * their boardToCode arrays. JUnit makes a new instance per test, so every test starts with empty
 * recorders. The last test runs every win and lose strategy through AutoMove, the rule check and
 * changeBoard.
 */
package com.nortavel.game.revealgame.engine;

import android.support.v4.util.Pair;

import com.nortavel.game.revealgame.model.Board;
import com.nortavel.game.revealgame.model.Card;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class SimpleGameEngineTest {

    /** Writes down what the engine posts to it. */
    static class Recorder implements Player {
        /**
         * Tests read posts by index, so posting one more or one fewer message shifts every
         * expected index.
         */
        final List<String> posts = new ArrayList<>();

        public void postLastCardAndLives(Pair<Integer, Integer> lastCard, Map<IdentityLiveMap.Keys, Integer> lives) {
            // Copying into an EnumMap prints keys in enum order, YOU before OPPONENT, whatever map
            // the engine passes.
            posts.add("last " + lastCard.first + "," + lastCard.second + " " + new EnumMap<>(lives));
        }

        public void postInitData(Board board, boolean turn, Map<IdentityLiveMap.Keys, Integer> lives) {
            posts.add("init " + turn + " " + new EnumMap<>(lives));
        }

        public void postBoard(Board board, boolean turn) {
            // turn is true for the player who moves next: after me moves, me gets false and
            // opponent gets true.
            posts.add("board " + turn + " " + code(board));
        }

        public void postInfo(String info) {
            posts.add("info " + info);
        }

        public void postEnd(Pair lastCard, Map<IdentityLiveMap.Keys, Integer> lives, boolean youWin, int points) {
            posts.add("end " + lastCard.first + "," + lastCard.second + " " + new EnumMap<>(lives) + " win=" + youWin + " points=" + points);
        }
    }

    private final Recorder me = new Recorder();
    private final Recorder opponent = new Recorder();

    /** One row per value list; 0 leaves the cell empty. */
    private static Board board(int[]... rows) {
        // The size comes from the first row, so at least one row is needed and every row must be
        // as long as the first.
        Board board = new Board(rows.length, rows[0].length);
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < rows[r].length; c++) {
                if (rows[r][c] != 0) board.putCard(new Card(rows[r][c], false), r, c);
            }
        }
        return board;
    }

    static String code(Board board) {
        return Arrays.toString(PlayerAgentKt.boardToCode(board));
    }

    /**
     * Recorder does not override equals, so these keys match by identity.
     */
    private static Map<Player, Integer> lives(Player a, int livesA, Player b, int livesB) {
        Map<Player, Integer> lives = new HashMap<>();
        lives.put(a, livesA);
        lives.put(b, livesB);
        return lives;
    }

    @Test
    public void rulesTurnEdgeEmptyAndGapRejectAMoveAndTellOnlyTheMover() {
        Board start = board(new int[]{1, 2, 3, 4, 5});
        start.getCard(0, 0).setRevealed(true);
        SimpleGameData data = new SimpleGameData(start, me, opponent, 10);
        // The opponent's {4} breaks the turn rule. {2} is at neither end of the row, {0} is
        // already revealed, and {1, 3} skips column 2.
        int[][] moves = {{4}, {2}, {0}, {1, 3}};
        Player[] movers = {opponent, me, me, me};
        for (int i = 0; i < moves.length; i++) {
            // A rejected move hands back the same data object and leaves board and turn untouched.
            assertSame(data, SimpleGameEngineKt.move(data, movers[i], 0, moves[i]));
        }
        assertSame(start, data.getBoard());
        assertSame(me, data.getTurn());
        assertEquals(Arrays.asList("info It is not your turn!"), opponent.posts);
        assertEquals(Arrays.asList("info Wrong move! try start from edge", "info Wrong move! nothin",
                "info Wrong move! There cannot be gap !"), me.posts);

        // The turn rule is checked before the others; a move from the right edge, listed
        // backwards, is taken and the turn passes.
        SimpleGameEngineKt.move(data, opponent, 0, new int[]{2});
        // Indices continue from the logs above: me already holds three infos, so the board post is
        // at 3, and opponent now holds two infos, so its board post is at 2.
        SimpleGameEngineKt.move(data, me, 0, new int[]{4, 3});
        assertEquals("info It is not your turn!", opponent.posts.get(1));
        // Column 0 was revealed, and the move reveals 3 and 4, leaving 2 hidden cards in the row.
        // Index 1 of the code is therefore 1.
        assertEquals("board false [0, 1, 0, 0, 0]", me.posts.get(3));
        assertEquals("board true [0, 1, 0, 0, 0]", opponent.posts.get(2));
        assertTrue(data.getBoard().getCard(0, 3).isRevealed() && !data.getBoard().getCard(0, 2).isRevealed());
        assertSame(opponent, data.getTurn());
    }

    @Test
    public void theLastCardTakenCostsTheMoverItsValueOnlyWhenTheBoardIsEmpty() {
        SimpleGameData data = new SimpleGameData(board(new int[]{2, 3, 4}, new int[]{0, 3, 0}), me, opponent, 10);
        // Row 0 still has hidden cards, so this move costs no lives and only posts boards.
        SimpleGameEngineKt.move(data, me, 1, new int[]{1});
        assertEquals(Arrays.asList("board false [0, 0, 1]"), me.posts);

        // Dragged right to left: the last card taken is the left one, worth 2.
        SimpleGameEngineKt.move(data, opponent, 0, new int[]{2, 1, 0});
        // Emptying the board posts "last" instead of a board. The opponent loses the 2 of card
        // (0,0): 10 - 2 = 8, which me sees as OPPONENT=8.
        assertEquals("last 0,0 {YOU=10, OPPONENT=8}", me.posts.get(1));
        assertEquals(Arrays.asList("board true [0, 0, 1]", "last 0,0 {YOU=8, OPPONENT=10}"), opponent.posts);
        assertEquals(Integer.valueOf(8), data.getLives().get(opponent));
        assertSame(me, data.getTurn());
    }

    @Test
    public void theGameEndsAtZeroLivesAndTheOtherPlayerWinsWithTheirLivesAsPoints() {
        SimpleGameData data = new SimpleGameData(board(new int[]{0, 2}), me, opponent, 1);
        data.setLives(lives(me, 2, opponent, 5));
        // The reported last card is (0,1), worth 2, so me drops from 2 to 0. The game ends: me
        // loses with 0 points, and opponent wins with its 5 lives as points.
        SimpleGameEngineKt.move(data, me, 0, new int[]{1, 0});
        assertEquals(Arrays.asList("end 0,1 {YOU=0, OPPONENT=5} win=false points=0"), me.posts);
        assertEquals(Arrays.asList("end 0,1 {YOU=5, OPPONENT=0} win=true points=5"), opponent.posts);

        // A match that leaves both players above zero only reports the last card.
        SimpleGameData next = new SimpleGameData(board(new int[]{0, 2}), me, opponent, 1);
        next.setLives(lives(me, 3, opponent, 5));
        SimpleGameEngineKt.move(next, me, 0, new int[]{1});
        // Here 3 - 2 = 1 stays above zero. The post is at index 1 because me still holds the end
        // post of the first match.
        assertEquals("last 0,1 {YOU=1, OPPONENT=5}", me.posts.get(1));
    }

    @Test
    public void strategiesTurnTheirBoardCodeIntoTheCodeTheyAimAtByLegalMoves() {
        // Index i of a code counts the rows holding i + 1 hidden cards.
        assertEquals("[1, 0, 1, 0, 1]", code(board(new int[]{0, 0, 3, 0, 0}, new int[]{0, 2, 4, 2, 0},
                new int[]{2, 4, 2, 3, 2}, new int[]{0, 0, 0, 0, 0})));
        // The arrays below have seven entries, so the two sets together must hold seven strategies
        // in this order.
        List<MoveStrategy> all = new ArrayList<>(Arrays.asList(MoveStrategiesSetsKt.getSimpleWinStrategies()));
        all.addAll(Arrays.asList(MoveStrategiesSetsKt.getSimpleLoseStrategies()));
        String[] expected = {"[1, 0, 0, 0, 0]", "[1, 0, 0, 0, 0]", "[0, 2, 0, 0, 0]",
                "[0, 0, 0, 0, 0]", "[0, 1, 0, 0, 0]", "[1, 1, 0, 0, 0]", "[1, 2, 0, 0, 0]"};
        int[][][] boards = {{{0, 0, 2, 3, 0}}, {{0, 0, 2, 3, 0}, {0, 4, 0, 0, 0}},
                {{2, 0, 0, 0, 0}, {0, 0, 0, 3, 4}, {0, 2, 2, 0, 0}}};
        int[] boardOfStrategy = {0, 1, 2, 0, 1, 2, 3};
        for (int i = 0; i < all.size(); i++) {
            // Each board is rebuilt from its rows every time. Boards 0 to 2 start as codes [0, 1,
            // 0, 0, 0], [1, 1, 0, 0, 0] and [1, 2, 0, 0, 0]; the extra board 3 starts as [0, 3, 0,
            // 0, 0].
            Board board = boardOfStrategy[i] < 3 ? board(boards[boardOfStrategy[i]])
                    : board(new int[]{2, 3, 0, 0, 0}, new int[]{0, 0, 0, 3, 4}, new int[]{0, 2, 2, 0, 0});
            AutoMove autoMove = new AutoMove(new MoveStrategy[]{all.get(i)});
            // With a one-strategy set, AutoMove must pick that strategy, which proves the strategy
            // accepts its board.
            assertSame(all.get(i), autoMove.getStrategy(board));
            kotlin.Pair<Integer, int[]> move = autoMove.move(board);
            SimpleGameData data = new SimpleGameData(board, me, opponent, 10);
            // Turn is me for fresh data, as the first test shows, so only the move's legality is
            // checked here.
            assertTrue(SimpleGameEngineKt.checkAllRules(SimpleGameEngineKt.getRules(), data, me,
                    move.getFirst(), move.getSecond()).first);
            assertEquals("strategy " + i, expected[i], code(SimpleGameEngineKt.changeBoard(board, move.getFirst(), move.getSecond())));
        }

        // No strategy of a set matches a full board: AutoMove falls back to a legal random move.
        Board full = board(new int[]{2, 3, 4}, new int[]{3, 2, 0});
        AutoMove win = new AutoMove(MoveStrategiesSetsKt.getSimpleWinStrategies());
        // A random move can't be predicted, so only its legality is asserted.
        assertSame(PlayerAgentKt.getRandomMoveStrategy(), win.getStrategy(full));
        kotlin.Pair<Integer, int[]> random = win.move(full);
        assertTrue(SimpleGameEngineKt.checkAllRules(SimpleGameEngineKt.getRules(),
                new SimpleGameData(full, me, opponent, 10), me, random.getFirst(), random.getSecond()).first);
    }
}
