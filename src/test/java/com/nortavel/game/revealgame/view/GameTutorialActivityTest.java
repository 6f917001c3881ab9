/*
 * Tests the tutorial screen under Robolectric in two ways. One test plays it from the main menu to
 * the end screen: it reads each showcase's title and text by reflection, and on the player's turn
 * it drags over the bones of a computed misère Nim move at the positions that bonesViewController
 * reports. The other test steps TutorialStateController directly and checks, for each state, the
 * board, the opponent's strategy set, the title, and how lives and turn carry over. All helpers
 * read the activity field, so each test assigns it before any helper runs.
 */
package com.nortavel.game.revealgame.view;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.nortavel.game.revealgame.AppHost;
import com.nortavel.game.revealgame.R;
import com.nortavel.game.revealgame.engine.IdentityLiveMap;
import com.nortavel.game.revealgame.engine.MoveStrategiesSetsKt;
import com.nortavel.game.revealgame.engine.Player;
import com.nortavel.game.revealgame.engine.PlayerAgentKt;
import com.nortavel.game.revealgame.engine.SimpleGameData;
import com.nortavel.game.revealgame.model.Board;
import com.nortavel.game.revealgame.model.Card;
import com.nortavel.game.revealgame.service.MusicService;
import com.nortavel.game.revealgame.view.opengl.GLSurf;
import com.nortavel.game.revealgame.view.opengl.MyGLRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameTutorialActivityTest {
    /**
     * Assigned at the start of each test; board, lives, makeMove and drag all read the screen
     * through it.
     */
    private GameTutorialActivity activity;

    @Before
    public void setUp() {
        // Runs before any activity is built, so the setting is in place when the tutorial screen
        // starts.
        AppHost.bindable(MusicService.class);
    }

    /**
     * From the main menu's Tutorial button: every showcase is read and closed with its OK button,
     * every move is a drag on the board, until the end screen; the opponent replies by itself.
     */
    @Test
    public void tutorialIsPlayedFromWelcomeToTheEndScreen() throws Exception {
        // Without this the main screen first opens the login screen, as the first-launch test in
        // MainActivityTest shows.
        AppHost.loginSeen();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // imageButton2 is the menu button that starts GameTutorialActivity, and the intent it
        // starts is handed on so the tutorial runs as it would from the menu.
        main.findViewById(R.id.imageButton2).performClick();
        activity = Robolectric.buildActivity(GameTutorialActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Has to come after setup, because it reaches into the renderer of the activity's
        // renderBoard.
        makeCrackSound();

        List<String> seen = new ArrayList<>();
        String livesAtSecondMatch = null;
        // A wall-clock limit of 60 seconds, so the loop fails instead of spinning when the
        // tutorial stalls.
        long end = System.currentTimeMillis() + 60000;
        // Each pass advances the main looper by 300 ms. It then either confirms a visible showcase
        // or, when no showcase shows and it is the player's turn, makes a move.
        while (activity.end_mask.getVisibility() != View.VISIBLE) {
            assertTrue("tutorial did not end", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            ShowcaseView showcase = activity.getOnlyShowcase();
            if (showcase != null && showcase.isShowing() && showcase.getVisibility() == View.VISIBLE) {
                String step = text(showcase, "titleString") + ": " + text(showcase, "textString");
                // The same showcase can still be up on later passes before its OK click takes
                // effect, so only a change from the last recorded step is added. A step that
                // returns after a different one is still recorded.
                if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(step)) {
                    seen.add(step);
                    // Captures the lives as they stand when the second match's showcase appears,
                    // that is, after the first match is decided.
                    if (step.startsWith("More bones")) livesAtSecondMatch = lives();
                }
                showcase.findViewById(R.id.showcase_button).performClick();
            } else if (activity.gameController.simpleGameData.getTurn() == activity.playerMe) {
                makeMove();
            }
            // A real-time pause between passes, on top of the simulated looper time.
            Thread.sleep(50);
        }

        assertEquals(Arrays.asList(
                "Welcome: This short tutorial shows you how to play.",
                "Goal: Take turns revealing bones. Do not reveal the last one.",
                "Your turn: When your picture is highlighted it is your turn. Drag over bones in one row to reveal them.",
                "Last bone: Whoever reveals the last bone loses a life.",
                "Last bone: When a player has no lives left, the game ends.",
                "More bones: You may reveal several bones in a row at once, as long as there is no gap between them.",
                "A harder match: Your opponent now plays better. Think ahead.",
                "You are ready to play!: "), seen);
        // I took the 3 of the first board, so the opponent took the 2.
        assertEquals("10:8", livesAtSecondMatch);
        assertEquals("End Game", activity.end_game_text.getText().toString());
        assertEquals("10", activity.livesPlayer1.getText().toString());
        // The opponent's lives may end at zero or below, so only their running out is checked.
        assertTrue(Integer.parseInt(activity.livesPlayer2.getText().toString()) <= 0);

        // A click on the end mask closes the tutorial.
        activity.end_mask.performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * First, second, third, then more on their boards and opponents; lives and turn go on from
     * match to match; after the last state only a match that leaves lives on both sides starts
     * another one.
     */
    @Test
    public void tutorialStatesRunInOrderAndTheLastOneRepeatsUntilTheGameEnds() throws Exception {
        // Built directly, without the main menu, so the test starts in state 0 and drives the
        // states itself.
        activity = Robolectric.buildActivity(GameTutorialActivity.class).setup().get();
        GameTutorialActivity.TutorialStateController states = activity.tutorialStateController;
        Object lose = MoveStrategiesSetsKt.getSimpleLoseStrategies();
        Object win = MoveStrategiesSetsKt.getSimpleWinStrategies();
        // These arrays are parallel and indexed by state. Index 3 repeats index 2 because the last
        // state starts the same match again. A board reads as rows, an x, columns, then the array
        // from boardToCode.
        Object[] opponents = {lose, lose, win, win};
        String[] boards = {"4x3 [2, 0, 0]", "4x4 [0, 3, 0, 0]", "5x5 [1, 0, 1, 0, 1]", "5x5 [1, 0, 1, 0, 1]"};
        String[] titles = {"Welcome", "More bones", "A harder match", "A harder match"};
        for (int i = 0; i < 4; i++) {
            // Before the move to state 2, lives are set to 7 and 4 and the turn is given to the
            // opponent. The checks then show that both carry into the new match.
            if (i == 2) {
                SimpleGameData data = activity.gameController.simpleGameData;
                Map<Player, Integer> lives = new HashMap<>();
                lives.put(activity.playerMe, 7);
                lives.put(activity.playerOpponent, 4);
                data.setLives(lives);
                data.setTurn(activity.playerOpponent);
            }
            // The activity starts in state 0, so nextState is called only from the second pass on.
            if (i > 0) states.nextState();
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            assertEquals(i, states.state);
            assertEquals(boards[i], board());
            assertSame(opponents[i], activity.playerOpponent.autoMove.getMoveStrategies());
            assertEquals(titles[i], text(activity.getOnlyShowcase(), "titleString"));
            if (i == 2) {
                assertEquals("7:4", lives());
                // The turn was left with the opponent, so after a further second its automatic
                // move has changed the starting board and handed the turn to the player.
                ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
                assertNotEquals(boards[2], board());
                assertSame(activity.playerMe, activity.gameController.simpleGameData.getTurn());
            }
        }

        Board more = activity.gameController.simpleGameData.getBoard();
        // A match result that leaves the opponent 0 lives starts no new match: the board object
        // stays the same.
        activity.playerMe.postLastCardAndLives(new Pair<>(0, 0), livesOf(3, 0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertSame(more, activity.gameController.simpleGameData.getBoard());
        // With 1 life left on each side, the last state starts again. The state stays 3 and a new
        // board object with the same layout replaces the old one.
        activity.playerMe.postLastCardAndLives(new Pair<>(0, 0), livesOf(3, 1));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(3, states.state);
        assertNotSame(more, activity.gameController.simpleGameData.getBoard());
        assertEquals(boards[3], board());
    }

    /**
     * Builds the lives map that postLastCardAndLives takes, keyed by the player's and the
     * opponent's side.
     */
    private static Map<IdentityLiveMap.Keys, Integer> livesOf(int you, int opponent) {
        Map<IdentityLiveMap.Keys, Integer> lives = new HashMap<>();
        lives.put(IdentityLiveMap.Keys.YOU, you);
        lives.put(IdentityLiveMap.Keys.OPPONENT, opponent);
        return lives;
    }

    private String board() {
        Board b = activity.gameController.simpleGameData.getBoard();
        return b.getRows() + "x" + b.getColumns() + " " + Arrays.toString(PlayerAgentKt.boardToCode(b));
    }

    /** No GL surface exists here, so the crack sound is made as onSurfaceCreated would make it. */
    private void makeCrackSound() throws Exception {
        // Gives ShadowMediaPlayer media info, with a duration of 500 ms, for the break_bone
        // resource URI, so that MediaPlayer.create on that resource has something to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + activity.getPackageName() + "/" + R.raw.break_bone), new ShadowMediaPlayer.MediaInfo(500, 0));
        // mRenderer and mp are private, so they are read and written by reflection.
        Object renderer = field(GLSurf.class, "mRenderer").get(activity.renderBoard);
        field(MyGLRenderer.class, "mp").set(renderer, MediaPlayer.create(activity, R.raw.break_bone));
    }

    private String lives() {
        return activity.livesPlayer1.getText() + ":" + activity.livesPlayer2.getText();
    }

    /**
     * Reads a private field of the showcase's text drawer. A null field becomes "", which is why
     * the last expected step ends in ": " with nothing after it.
     */
    private static String text(ShowcaseView showcase, String field) throws Exception {
        Object drawer = field(ShowcaseView.class, "textDrawer").get(showcase);
        Object value = field(drawer.getClass(), field).get(drawer);
        return value == null ? "" : value.toString();
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared on that exact class, not inherited ones;
        // setAccessible opens private fields.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Picks a winning move and drags over its bones from the left end of the row's hidden ones. */
    private void makeMove() {
        // Each row's heap is its count of non-null cards that are still hidden.
        Board board = activity.gameController.simpleGameData.getBoard();
        int[] heaps = new int[board.getRows()];
        for (int r = 0; r < heaps.length; r++) {
            for (Card c : board.getRow(r)) if (c != null && !c.isRevealed()) heaps[r]++;
        }
        int row = -1, amount = 1, left = 0;
        for (int h : heaps) left += h;
        // With no hidden bones left there is nothing to drag, so the pass does nothing.
        if (left == 0) return;
        // Tries each row and amount in turn and keeps the first one that leaves the next mover
        // losing. For heaps [2, 0, 0], taking 1 leaves [1, 0, 0]: no heap is above 1 and there is
        // an odd count of ones, so the opponent loses, and the chosen move is row 0, amount 1.
        for (int r = 0; r < heaps.length && row < 0; r++) {
            for (int k = 1; k <= heaps[r] && row < 0; k++) {
                heaps[r] -= k;
                if (moverLoses(heaps)) { row = r; amount = k; }
                heaps[r] += k;
            }
        }
        // When no winning move exists, the fallback takes 1 bone from the first non-empty row. The
        // earlier left check guarantees that such a row exists.
        for (int r = 0; row < 0; r++) if (heaps[r] > 0) row = r;
        int first = 0;
        while (board.getCard(row, first) == null || board.getCard(row, first).isRevealed()) first++;
        drag(row, first, first + amount - 1);
    }

    /** Misère play: the one to move loses when every row holds at most one bone and their count is odd, else when the xor is 0. */
    private static boolean moverLoses(int[] heaps) {
        // Traces: [1, 1, 1] has no heap above 1 and three ones, so the mover loses. [2, 2] has an
        // xor of 0, so the mover loses. [3, 1] has an xor of 2, so the mover does not lose.
        int xor = 0, big = 0, ones = 0;
        for (int h : heaps) {
            xor ^= h;
            if (h > 1) big++;
            if (h == 1) ones++;
        }
        return big == 0 ? ones % 2 == 1 : xor == 0;
    }

    /** A finger on the screen from column from to column to of a row, through the window. */
    private void drag(int row, int from, int to) {
        View surface = activity.renderBoard;
        int[] at = new int[2];
        // Window coordinates of the surface, added to the surface-relative bone positions, because
        // the events go through the decor view.
        surface.getLocationInWindow(at);
        float y = at[1] + activity.bonesViewController.getY(row, surface.getHeight());
        // The 3 px margin on each side starts the drag just before the first bone's x and ends it
        // just past the last bone's x.
        float x0 = at[0] + activity.bonesViewController.getX(from, surface.getWidth()) - 3;
        float x1 = at[0] + activity.bonesViewController.getX(to, surface.getWidth()) + 3;
        // Dispatching at the decor view sends the events through the window's normal touch path
        // down to the surface.
        View decor = activity.getWindow().getDecorView();
        // All three events share the down time t and are 0, 50 and 100 ms apart.
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y, 0));
    }
}
