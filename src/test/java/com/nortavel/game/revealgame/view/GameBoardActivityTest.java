/*
 * Robolectric tests of GameBoardActivity playing online against the local server's bot over its
 * game socket, with BoardHost opening games and making moves. setUp starts the server, registers
 * the music, pairing and game connection services with AppHost, and keeps the game connection
 * service so that tests can open connections or close its socket themselves. A BoardHost.Sent made
 * before a screen opens is read back through count() and bodies to check the messages the screen
 * sent. The tests follow a game from join to result and replay, which socket closes end the
 * screen, a move the server refuses, and a socket replaced while it connects.
 */
package com.nortavel.game.revealgame.view;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.nortavel.game.revealgame.AppHost;
import com.nortavel.game.revealgame.MyApplication;
import com.nortavel.game.revealgame.R;
import com.nortavel.game.revealgame.events.ConnectionOpenEvent;
import com.nortavel.game.revealgame.events.SendMessageEvent;
import com.nortavel.game.revealgame.service.GameServerConnectionService;
import com.nortavel.game.revealgame.service.MusicService;
import com.nortavel.game.revealgame.service.PairingServerConnectionService;
import com.nortavel.game.revealgame.view.widget.BoneBoard;
import com.squareup.otto.Subscribe;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The online game on the stand-in's game socket, against its bot. */
@RunWith(RobolectricTestRunner.class)
public class GameBoardActivityTest {
    /**
     * The game connection service as registered with AppHost, used to open connections directly
     * and to reach its socket.
     */
    private GameServerConnectionService service;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.bindable(MusicService.class);
        AppHost.bindable(PairingServerConnectionService.class);
        service = AppHost.bindable(GameServerConnectionService.class);
    }

    @Test
    public void gameRunsFromJoinToResultThenPlaysAgainAndBackUnpairs() throws Exception {
        // The property is set only while the game is created, so this game starts with 1 life
        // each; the finally block clears it, so the replayed game below starts with 10.
        System.setProperty("gameserver.startLives", "1");
        String gameId;
        try {
            gameId = BoardHost.newBotGame("board-game");
        } finally {
            System.clearProperty("gameserver.startLives");
        }
        BoardHost.Sent sent = new BoardHost.Sent();
        GameBoardActivity a = BoardHost.open(gameId).get();
        AppHost.waitFor(() -> BoardHost.canMove(a) && a.viewModel.getOpponent().getValue() != null);
        // Joining sends exactly one join_game message carrying the game id and the token.
        assertEquals(1, sent.count("{\"command\":\"join_game\",\"game_id\":\"" + gameId + "\",\"token\":\"board-game\"}"));
        assertEquals("1", a.livesPlayer1.getText().toString());
        assertEquals("1", a.livesPlayer2.getText().toString());
        // Each side starts with 1 life; the user's picture has no filter, and the opponent's
        // active marker carries the green SRC_ATOP filter.
        assertNull(a.profilePicture1.getColorFilter());
        assertEquals(new PorterDuffColorFilter(a.getResources().getColor(R.color.green_active), PorterDuff.Mode.SRC_ATOP),
                a.oppnentActiveState.getColorFilter());
        assertEquals("Bot", a.viewModel.getOpponent().getValue().getName());
        // A new board hides 13 cards.
        assertEquals(13, hidden(BoardHost.bones(a)));

        // Each round takes the longest run of one row, checks that the last message sent is a move
        // in that row, and waits until the game has ended or it is the user's turn again.
        while (!a.gameEnded) {
            int row = BoardHost.takeLongestRun(a);
            assertTrue(sent.bodies.get(sent.bodies.size() - 1).startsWith("{\"body\":{\"move\":[[" + row + ","));
            AppHost.waitFor(() -> a.gameEnded || BoardHost.canMove(a));
        }
        // the board's event thread starts the last-card animation, then posts the lives
        AppHost.waitFor(() -> {
            // Each try runs a second of looper time, so the animation and the posted lives can
            // arrive before the condition is checked.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return BoardHost.get(BoardHost.renderer(a), "lastCardAnim") != null && Math.min(
                    Integer.parseInt(a.livesPlayer1.getText().toString()), Integer.parseInt(a.livesPlayer2.getText().toString())) <= 0;
        });
        // One card is left hidden when the game ends.
        assertEquals(1, hidden(BoardHost.bones(a)));
        int you = Integer.parseInt(a.livesPlayer1.getText().toString());
        int opponent = Integer.parseInt(a.livesPlayer2.getText().toString());
        assertTrue(Math.min(you, opponent) <= 0);
        // The user wins only with more lives than the opponent; text, points (1 or 0), background
        // colour and illustration all follow that outcome.
        boolean win = you > opponent;
        assertEquals(View.VISIBLE, a.end_mask.getVisibility());
        assertEquals(win ? "You win" : "You lose", a.end_game_text.getText().toString());
        assertEquals(win ? "1 points" : "0 points", a.end_game_text_points.getText().toString());
        assertEquals(a.getResources().getColor(win ? R.color.theme_green : R.color.theme_pink),
                ((ColorDrawable) a.endScreenBackground.getBackground()).getColor());
        assertEquals(win ? R.drawable.winner_illustration : R.drawable.losser_illustration, shadowOf(a.endScreenBackground.getDrawable()).getCreatedFromResId());

        // another player waits on the pair socket: the end screen offers pairing
        WebSocketClient other = readyPlayer("board-ready");
        // The ready-player button shows only once the other player is waiting on the pair socket.
        AppHost.waitFor(() -> a.btnReadyPlayer.getVisibility() == View.VISIBLE);
        a.btnReadyPlayer.performClick();
        ShadowLooper.idleMainLooper();
        PairingDialogFragment pairing = (PairingDialogFragment) a.getSupportFragmentManager().findFragmentByTag("fragment_pairing");
        // The other player leaves before pairing is cancelled, so no pairing can be made with it.
        other.closeBlocking();
        pairing.getView().findViewById(R.id.btn_cancel_pairing).performClick();

        // Play again shows its progress and sends one play_again message with the token; the
        // screen then joins a new game with 13 hidden cards, hides the end mask and shows 10
        // lives.
        a.playAgainContainer.performClick();
        assertEquals(View.VISIBLE, a.progressPlayAgain.getVisibility());
        assertEquals(1, sent.count("{\"play_again\":\"board-game\"}"));
        AppHost.waitFor(() -> !a.gameId.equals(gameId) && BoardHost.canMove(a) && hidden(BoardHost.bones(a)) == 13);
        assertEquals(View.INVISIBLE, a.end_mask.getVisibility());
        assertEquals(1, sent.count("{\"command\":\"join_game\",\"game_id\":\"" + a.gameId + "\""));
        assertEquals("10", a.livesPlayer1.getText().toString());

        // Back finishes the screen, and its last message unpairs.
        a.backButton.performClick();
        assertTrue(a.isFinishing());
        assertEquals("{\"body\":{\"command\":\"unpair\"}}", sent.bodies.get(sent.bodies.size() - 1));
    }

    @Test
    public void onlyItsOwnSocketClosingEndsTheScreenAndNotAfterTheResult() throws Exception {
        BoardHost.Sent sent = new BoardHost.Sent();
        ActivityController<GameBoardActivity> controller = BoardHost.open(BoardHost.newBotGame("board-close"));
        GameBoardActivity a = controller.get();
        AppHost.waitFor(() -> BoardHost.canMove(a));
        // back from the background on a new socket: the old socket's close is not this screen's
        controller.pause().stop().start().resume();
        AppHost.waitFor(() -> sent.count("getallinfo") == 2);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(a.isFinishing());
        // Dropping the current socket does finish the screen.
        dropSocket();
        AppHost.waitFor(a::isFinishing);
        controller.pause().stop().destroy();

        String gameId = BoardHost.newBotGame("board-close");
        GameBoardActivity ended = BoardHost.open(gameId).get();
        AppHost.waitFor(() -> BoardHost.canMove(ended));
        // The game is deleted through the REST service, and the screen ends it with the reason
        // "canceled".
        MyApplication.getUserService().deleteGame(gameId).execute();
        AppHost.waitFor(() -> ended.gameEnded);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, ended.end_mask.getVisibility());
        assertEquals("canceled", ended.end_game_text_reason.getText().toString());
        // After the result, a dropped socket only hides play again; the screen stays until the end
        // mask is tapped.
        dropSocket();
        AppHost.waitFor(() -> ended.playAgainContainer.getVisibility() == View.INVISIBLE);
        assertFalse(ended.isFinishing());
        ended.end_mask.performClick();
        assertTrue(ended.isFinishing());
    }

    @Test
    public void aMoveTheServerRefusesShowsItsInfo() throws Exception {
        GameBoardActivity a = BoardHost.open(BoardHost.newBotGame("board-info")).get();
        AppHost.waitFor(() -> BoardHost.canMove(a));
        // cards of two rows in one move: the server answers with an info message
        MyApplication.getBus().post(new SendMessageEvent("{\"body\":{\"move\":[[0,0],[1,0]]}}"));
        AppHost.waitFor(() -> SignInHost.shows(a, "Wrong move! one row at a time"));
    }

    @Test
    public void aSocketReplacedWhileConnectingIsClosedUnheard() throws Exception {
        List<Integer> opened = new ArrayList<>();
        // The listener records the hash of each socket reported open.
        Object listener = new Object() {
            @Subscribe public void onOpen(ConnectionOpenEvent event) { opened.add(event.getSocketHash()); }
        };
        MyApplication.getBus().register(listener);
        // The first connection is replaced by the second before it has opened.
        service.openConnection();
        int second = service.openConnection();
        AppHost.waitFor(() -> opened.contains(second));
        // Waiting 300 ms of real time and running the looper gives the first socket time to report
        // if it ever would; only the second socket may appear in the list.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        MyApplication.getBus().unregister(listener);
        assertEquals(Collections.singletonList(second), opened);
        service.close();
    }

    /**
     * Hidden cards summed over every row of the board.
     */
    private static int hidden(BoneBoard b) {
        int n = 0;
        for (int r = 0; r < b.getRows(); r++) n += BoardHost.hidden(b, r);
        return n;
    }

    /** The connection goes away under the app, as when the server drops it. */
    private void dropSocket() throws Exception {
        ((WebSocketClient) BoardHost.get(BoardHost.get(service, "simpleSocketClientAdapter"), "mWebSocketClient"))
                .getSocket().close();
    }

    private static WebSocketClient readyPlayer(String token) throws Exception {
        // The waiting player is registered first, connects to the pair socket and sends its token
        // when the connection opens; connectBlocking() returns once the handshake has finished.
        MyApplication.getUserService().register(token).execute();
        WebSocketClient client = new WebSocketClient(new URI("ws://" + MyApplication.ip + ":" + MyApplication.port + "/pairsocket")) {
            @Override public void onOpen(ServerHandshake handshake) { send("{\"body\":{\"token\":\"" + token + "\"}}"); }
            @Override public void onMessage(String message) { }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception e) { }
        };
        client.connectBlocking();
        return client;
    }
}
