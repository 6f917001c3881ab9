/*
 * Helpers shared by the board tests. newBotGame makes a game against the bot over REST. open shows
 * GameBoardActivity for a game id and gives the renderer a crack player, since onSurfaceCreated
 * never runs without GL. Touches go straight to renderBoard.onTouchEvent at coordinates computed
 * for a five-by-five grid inside a MARGIN border. Private renderer, board and controller state is
 * read by reflection. receive posts server messages on the bus, and Sent records the messages the
 * app sends.
 */
package com.nortavel.game.revealgame.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.MotionEvent;

import com.nortavel.game.revealgame.AppHost;
import com.nortavel.game.revealgame.MyApplication;
import com.nortavel.game.revealgame.R;
import com.nortavel.game.revealgame.events.MessageFromServerEvent;
import com.nortavel.game.revealgame.events.SendMessageEvent;
import com.nortavel.game.revealgame.view.opengl.MyGLRenderer;
import com.nortavel.game.revealgame.view.widget.BoneBoard;
import com.squareup.otto.Subscribe;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import gameserver.GameServerStandIn;

/** Board host: bot games over REST, touches to GLSurf.onTouchEvent (no GL here), renderer state, sent messages. */
final class BoardHost {
    /** The margin GLSurf and BonesViewController strip, in pixels at the test density. */
    static final int MARGIN = 32;

    private BoardHost() {
    }

    /**
     * Needs the host server started; it registers the token as user and device and returns the new
     * game's id.
     */
    static String newBotGame(String token) throws Exception {
        AppHost.setAndroidId(token);
        MyApplication.getUserService().register(token).execute();
        return MyApplication.getUserService().createGame(GameServerStandIn.BOT_ID).execute().body().getId();
    }

    /** Opens the board for a game id; the crack sound is made as onSurfaceCreated would make it. */
    static ActivityController<GameBoardActivity> open(String gameId) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ActivityController<GameBoardActivity> controller = Robolectric.buildActivity(GameBoardActivity.class,
                GameBoardActivity.getInetent(context, gameId)).setup();
        // The crack sound must be known to the shadow player before MediaPlayer.create opens it,
        // or the player would not prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName()
                + "/" + R.raw.break_bone), new ShadowMediaPlayer.MediaInfo(500, 0));
        MyGLRenderer renderer = renderer(controller.get());
        // Sets the renderer's private player, which onSurfaceCreated would normally create.
        field(renderer, "mp").set(renderer, MediaPlayer.create(context, R.raw.break_bone));
        return controller;
    }

    static MyGLRenderer renderer(GameBoardActivity a) throws Exception {
        return (MyGLRenderer) get(a.renderBoard, "mRenderer");
    }

    static BoneBoard bones(GameBoardActivity a) throws Exception {
        return (BoneBoard) get(renderer(a), "boneBoard");
    }

    static boolean canMove(GameBoardActivity a) throws Exception {
        // canMakeMove is private, so it is looked up on the controller's runtime class and invoked
        // reflectively.
        Method m = a.bonesViewController.getClass().getDeclaredMethod("canMakeMove");
        m.setAccessible(true);
        return (Boolean) m.invoke(a.bonesViewController);
    }

    /**
     * Counts cells in the row that hold a card that is not revealed; a null cell is an empty slot
     * and is skipped.
     */
    static int hidden(BoneBoard b, int row) {
        int n = 0;
        for (int c = 0; c < b.getColumns(); c++) if (b.getBone(row, c) != null && !b.getBone(row, c).revealed) n++;
        return n;
    }

    /** Drags over the hidden run of the row with most hidden cards; the row. */
    static int takeLongestRun(GameBoardActivity a) throws Exception {
        BoneBoard b = bones(a);
        int row = 0, first = 0;
        // A strict > keeps the lowest row on ties; with hidden counts 1, 3, 3 per row, row 1 wins.
        for (int r = 0; r < b.getRows(); r++) if (hidden(b, r) > hidden(b, row)) row = r;
        while (b.getBone(row, first) == null || b.getBone(row, first).revealed) first++;
        drag(a, row, first, first + hidden(b, row) - 1);
        return row;
    }

    /** From inside one cell of a five-column board to inside another, along the row's middle. */
    static void drag(GameBoardActivity a, int row, int fromColumn, int toColumn) {
        // The drag starts near the outer side of its first cell and ends near the far side of its
        // last cell, so it passes the centre of every cell it covers in either direction.
        boolean right = fromColumn <= toColumn;
        drag(a, x(a, fromColumn, right ? 0.1f : 0.9f), x(a, toColumn, right ? 0.9f : 0.1f), y(a, row));
    }

    static void drag(GameBoardActivity a, float fromX, float toX, float y) {
        // A single move between down and up, all at the same height.
        touch(a, MotionEvent.ACTION_DOWN, fromX, y);
        touch(a, MotionEvent.ACTION_MOVE, toX, y);
        touch(a, MotionEvent.ACTION_UP, toX, y);
    }

    static float x(GameBoardActivity a, int column, float fraction) {
        // Width and MARGIN are ints, so the column width is truncated before the float multiply: a
        // 480-pixel width gives 416 / 5 = 83, and column 1 at 0.5 lands at 32 + 83 * 1.5 = 156.5.
        return MARGIN + (a.renderBoard.getWidth() - 2 * MARGIN) / 5 * (column + fraction);
    }

    static float y(GameBoardActivity a, int row) {
        // The float factor is applied before dividing by 5, so nothing is truncated: a height of
        // 480 puts row 2 at 32 + 416 * 2.5 / 5 = 240.
        return MARGIN + (a.renderBoard.getHeight() - 2 * MARGIN) * (row + 0.5f) / 5;
    }

    static void touch(GameBoardActivity a, int action, float x, float y) {
        // Down and event times are both 0 and meta state is 0; the event goes back to the pool
        // once the view has handled it.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        a.renderBoard.onTouchEvent(e);
        e.recycle();
    }

    /** A game socket message, as the service hands it to the bus. */
    static void receive(String body) {
        // Wraps the body in the same {"body": ...} envelope that the app puts around the messages
        // it sends.
        MyApplication.getBus().post(new MessageFromServerEvent("{\"body\":" + body + "}"));
    }

    static Object get(Object o, String name) throws Exception {
        return field(o, name).get(o);
    }

    private static Field field(Object o, String name) throws NoSuchFieldException {
        // Walks from the runtime class up through its superclasses; the last NoSuchFieldException
        // is rethrown only when no class up to the top declares the name.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }

    /** Records the bodies the app sends on the game socket. */
    static class Sent {
        final List<String> bodies = new ArrayList<>();

        Sent() {
            // Registers on construction, so it sees only sends posted after it was made.
            MyApplication.getBus().register(this);
        }

        @Subscribe
        public void onSend(SendMessageEvent e) {
            bodies.add(e.getMessage());
        }

        /**
         * Counts the bodies that contain the given substring anywhere in them.
         */
        int count(String part) {
            int n = 0;
            for (String b : bodies) if (b.contains(part)) n++;
            return n;
        }
    }
}
