/*
 * The first test plays a real bot game over the game socket and checks the selection, the move
 * sent, the server's reveal and the crack sound. The other two use fedBoard, where the socket
 * cannot be bound and each server message is posted on the bus by the test. They check which drags
 * are sent: only from an edge, over hidden cards, in your turn, and once per board. They also
 * check that queued board, last-card and lives updates are applied in order about a second apart.
 * Renderer and board state are read through BoardHost's reflective helpers.
 */
package com.nortavel.game.revealgame.view;

import android.app.Application;
import android.content.ComponentName;
import android.media.MediaPlayer;

import com.nortavel.game.revealgame.AppHost;
import com.nortavel.game.revealgame.service.GameServerConnectionService;
import com.nortavel.game.revealgame.service.MusicService;
import com.nortavel.game.revealgame.view.opengl.MyGLRenderer;
import com.nortavel.game.revealgame.view.widget.BoneBoard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static com.nortavel.game.revealgame.view.BoardHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Drags on the board become reveals; board, selection and last card reach the renderer. */
@RunWith(RobolectricTestRunner.class)
public class BoardTouchTest {
    /** A diamond: row 2 full, (3,1) and (4,2) revealed, (1,3) bold. */
    private static final String BOARD = "[[null,null,{\"v\":2},null,null],[null,{\"v\":1},{\"v\":3},{\"v\":4,\"b\":true},null],"
            + "[{\"v\":1},{\"v\":2},{\"v\":3},{\"v\":4},{\"v\":1}],[null,{\"v\":0},{\"v\":2},{\"v\":1},null],"
            + "[null,null,{\"v\":0},null,null]]";

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        // Activities in these tests bind MusicService, so the host must allow it.
        AppHost.bindable(MusicService.class);
    }

    @Test
    public void dragSelectsThenRevealsOnTheServerWithACrack() throws Exception {
        String gameId = newBotGame("board-touch");
        // Only this test lets the board reach the real game socket.
        AppHost.bindable(GameServerConnectionService.class);
        // Created before the board opens, so it catches every move the board sends.
        Sent sent = new Sent();
        GameBoardActivity a = open(gameId).get();
        // Polls until canMakeMove returns true, which the drags below need before they count.
        AppHost.waitFor(() -> canMove(a));
        MyGLRenderer r = renderer(a);
        ShadowMediaPlayer crack = shadowOf((MediaPlayer) get(r, "mp"));
        // The crack player is ready but silent until a reveal happens.
        assertEquals(ShadowMediaPlayer.State.PREPARED, crack.getState());

        touch(a, ACTION_DOWN, x(a, 0, 0.1f), y(a, 2));
        touch(a, ACTION_MOVE, x(a, 1, 0.9f), y(a, 2));
        // From 0.1 of column 0 to 0.9 of column 1 on row 2 selects columns 0 and 1, and starting
        // in column 0 counts as starting from the edge.
        assertEquals(2, get(r, "selectedRow"));
        assertArrayEquals(new int[]{0, 1}, (int[]) get(r, "selectedIndexes"));
        assertEquals(true, get(r, "fromEdge"));
        assertEquals(true, get(r, "touched"));
        // Releasing keeps the selection and sends the move as [row, column] pairs in drag order.
        touch(a, ACTION_UP, x(a, 1, 0.9f), y(a, 2));
        assertEquals(false, get(r, "touched"));
        assertArrayEquals(new int[]{0, 1}, (int[]) get(r, "selectedIndexes"));
        assertEquals("{\"body\":{\"move\":[[2,0],[2,1]]}}", sent.bodies.get(sent.bodies.size() - 1));

        // Once the server's reveal arrives, the selection clears, the next card stays hidden and
        // the crack plays.
        AppHost.waitFor(() -> bones(a).getBone(2, 0).revealed && bones(a).getBone(2, 1).revealed);
        assertNull(get(r, "selectedIndexes"));
        assertFalse(bones(a).getBone(2, 2).revealed);
        assertEquals(ShadowMediaPlayer.State.STARTED, crack.getState());
    }

    @Test
    public void onlyADragFromAnEdgeOverHiddenCardsInYourTurnIsSentOncePerBoard() throws Exception {
        Sent sent = new Sent();
        GameBoardActivity a = fedBoard();
        MyGLRenderer r = renderer(a);
        // Fed as from the server: the diamond board, with the turn going to this user.
        receive("{\"board\":" + BOARD + ",\"turn\":{\"you\":true,\"opponent\":false}}");
        AppHost.waitFor(() -> canMove(a));
        BoneBoard b = bones(a);
        assertNull(b.getBone(0, 0));
        assertTrue(b.getBone(3, 1).revealed);
        assertTrue(!b.getBone(1, 3).revealed && b.getBone(1, 3).value == 4 && b.getBone(1, 3).isBold());
        assertFalse(b.getBone(1, 2).isBold());

        // the middle of a full row is no edge: shown weak, not sent, unselected
        touch(a, ACTION_DOWN, x(a, 1, 0.1f), y(a, 2));
        touch(a, ACTION_MOVE, x(a, 3, 0.9f), y(a, 2));
        assertArrayEquals(new int[]{1, 2, 3}, (int[]) get(r, "selectedIndexes"));
        assertEquals(false, get(r, "fromEdge"));
        touch(a, ACTION_UP, x(a, 3, 0.9f), y(a, 2));
        assertNull(get(r, "selectedIndexes"));
        // a column counts once the drag passes its centre
        touch(a, ACTION_DOWN, x(a, 0, 0.1f), y(a, 2));
        // 0.4 of column 1 has not reached its centre, so only column 0 is selected.
        touch(a, ACTION_MOVE, x(a, 1, 0.4f), y(a, 2));
        assertArrayEquals(new int[]{0}, (int[]) get(r, "selectedIndexes"));
        touch(a, ACTION_MOVE, x(a, 0, 0.2f), y(a, 2));
        // Moving back to 0.2 of column 0 leaves nothing selected, because the start at 0.1 never
        // crossed column 0's centre.
        assertArrayEquals(new int[0], (int[]) get(r, "selectedIndexes"));
        touch(a, ACTION_UP, x(a, 0, 0.2f), y(a, 2));
        // below the board, in the side margin, over revealed cards only
        drag(a, x(a, 0, 0.1f), x(a, 4, 0.9f), a.renderBoard.getHeight() - 5);
        // Float arguments choose the pixel overload: from x = 2 to x = 30, both inside the
        // 32-pixel side margin.
        drag(a, 2, MARGIN - 2, y(a, 2));
        // Int arguments choose the cell overload: row 4, column 2 only, which is a revealed card.
        drag(a, 4, 2, 2);
        assertEquals(Collections.emptyList(), sent.bodies);

        // Right to left from the edge of the full row, so the move lists columns 4, 3 and 2 in
        // drag order.
        drag(a, 2, 4, 2);
        // A second drag after a move is sent goes nowhere until a new board arrives, and the
        // earlier selection is kept.
        drag(a, 1, 1, 3);
        assertEquals(Collections.singletonList("{\"body\":{\"move\":[[2,4],[2,3],[2,2]]}}"), sent.bodies);
        assertArrayEquals(new int[]{4, 3, 2}, (int[]) get(r, "selectedIndexes"));

        receive("{\"board\":" + BOARD + ",\"turn\":{\"you\":false,\"opponent\":true}}");
        // Waits until the opponent-turn update is applied: player 1's picture is tinted and
        // bufferBlock is cleared.
        AppHost.waitFor(() -> a.profilePicture1.getColorFilter() != null && !(Boolean) get(a.bonesViewController, "bufferBlock"));
        touch(a, ACTION_DOWN, x(a, 0, 0.1f), y(a, 2));
        touch(a, ACTION_MOVE, x(a, 1, 0.9f), y(a, 2));
        // In the opponent's turn a drag selects nothing at all.
        assertNull(get(r, "selectedIndexes"));
        touch(a, ACTION_UP, x(a, 1, 0.9f), y(a, 2));
        assertEquals(1, sent.bodies.size());
    }

    @Test
    public void updatesApplyInArrivalOrderOneSecondApart() throws Exception {
        Sent sent = new Sent();
        GameBoardActivity a = fedBoard();
        MyGLRenderer r = renderer(a);
        long start = System.currentTimeMillis();
        // Three messages are posted at once: the board with lives, a last-card update, and a
        // two-row board handing the turn to the opponent.
        receive("{\"board\":" + BOARD + ",\"turn\":{\"you\":true,\"opponent\":false},\"lives\":{\"you\":5,\"opponent\":4}}");
        receive("{\"last_card\":{\"last_card_rows\":{\"row\":0,\"column\":2},\"lives\":{\"you\":3,\"opponent\":4}}}");
        receive("{\"board\":[[null,null],[{\"v\":4},{\"v\":4}]],\"turn\":{\"you\":false,\"opponent\":true}}");
        AppHost.waitFor(() -> bones(a).getRows() == 5);
        // Only the first update is applied so far: five rows, lives of 5 and no last-card
        // animation.
        assertNull(get(r, "lastCardAnim"));
        assertEquals("5", a.livesPlayer1.getText().toString());
        drag(a, 2, 0, 1);
        // The drag over hidden row-2 cards sends nothing at this point.
        assertTrue(sent.bodies.isEmpty());

        AppHost.waitFor(() -> get(r, "lastCardAnim") != null);
        BoneBoard b = bones(a);
        // Checks the cards as they stand after the last-card update.
        assertTrue(b.getBone(0, 2).value == 0 && !b.getBone(0, 2).revealed);
        assertTrue(b.getBone(2, 4).revealed && b.getBone(1, 1).value == 1);
        // The lives from the last-card update show only once another second has passed on the main
        // looper.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("3", a.livesPlayer1.getText().toString());
        assertEquals("4", a.livesPlayer2.getText().toString());

        AppHost.waitFor(() -> bones(a).getRows() == 2);
        // The third update arrives at least about two seconds after the first; 1900 ms leaves
        // slack for the one-second spacing.
        assertTrue(System.currentTimeMillis() - start >= 1900);
        assertNotNull(a.profilePicture1.getColorFilter());
    }

    /** The board with no game socket: the test hands the server's messages to the bus. */
    private static GameBoardActivity fedBoard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With the socket service unbindable, the only messages the board gets are those the test
        // posts; "fed" is only an id to open with.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, GameServerConnectionService.class));
        return open("fed").get();
    }
}
