/*
 * Robolectric tests that drive DashboardActivity through its own views against a local HTTP server
 * that AppHost starts before each test. Each test picks a token. open() makes that token the
 * device's Android id, builds the screen and waits until the profile name is shown. http() reaches
 * the same server with the same token in a "token" header, either to prepare state before the
 * screen opens or to check what the screen changed. The helpers at the end run the main looper
 * forward (idle, until), collect visible texts, look up dialogs by tag and draw a swipe across a
 * row. The server, the default shared preferences written by tutorialDone() and the app's event
 * bus are shared by the tests.
 */
package com.nortavel.game.revealgame.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nortavel.game.revealgame.AppHost;
import com.nortavel.game.revealgame.MyApplication;
import com.nortavel.game.revealgame.R;
import com.nortavel.game.revealgame.events.TurnChangedToUserEvent;
import com.nortavel.game.revealgame.service.MusicService;
import com.nortavel.game.revealgame.service.PairingServerConnectionService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the dashboard does, each run from the screen against the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    @Before
    public void setUp() throws Exception {
        // The server is started and MusicService is registered with AppHost before any screen is
        // built, because setup() in open() runs the whole start of the activity.
        AppHost.startServer();
        AppHost.bindable(MusicService.class);
    }

    @Test
    public void profileOfAFirstVisitRegistersAndShows() throws Exception {
        // The null intent and a token the server has not seen make this a first visit, so the
        // screen itself registers the user; /me is asked only afterwards, so the name it returns
        // is the one the screen created.
        DashboardActivity a = open("dash-profile", null).get();
        JsonObject me = json(http("GET", "/me", "dash-profile", null));
        assertEquals(me.get("name").getAsString(), text(a, R.id.name_text));
        // A new user starts with score 0 and level 1, and the level bar is a determinate bar at 0,
        // not a spinner.
        assertEquals("0", text(a, R.id.score_text));
        assertEquals("1", text(a, R.id.level_text));
        ProgressBar bar = a.findViewById(R.id.level_progress_bar);
        assertFalse(bar.isIndeterminate());
        assertEquals(0, bar.getProgress());
    }

    @Test
    public void gamesListOpensDeletesAndReloads() throws Exception {
        register("dash-games");
        // The bot game is created on the server before the screen opens, so the list's first load
        // already holds it; its id is kept to check the click and the deletion.
        String game = json(http("POST", "/players/bot/games", "dash-games", null)).get("id").getAsString();
        DashboardActivity a = open("dash-games", null).get();
        RecyclerView list = a.findViewById(R.id.game_list);
        // The list fills asynchronously, so the test waits for an adapter and exactly one laid-out
        // row before reading the opponent's name.
        AppHost.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1);
        assertEquals("Bot", ((TextView) list.getChildAt(0).findViewById(R.id.item_game_opponent_name)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.view_empty_game_list).getVisibility());

        // Robolectric records started activities instead of launching them, so the click is
        // checked through the recorded intent and the game id it carries.
        list.getChildAt(0).performClick();
        Intent board = shadowOf(a).getNextStartedActivity();
        assertEquals(GameBoardActivity.class.getName(), board.getComponent().getClassName());
        assertEquals(game, board.getStringExtra(GameBoardActivity.EXTRA_GAME_ID));

        // Swiping the row away removes it from the adapter and cancels the game on the server,
        // which then reports its state as "cancelled".
        swipe(list, list.getChildAt(0));
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals("cancelled", json(http("GET", "/game/" + game, "dash-games", null)).get("state").getAsString());
        // The empty-list view is checked only after half a second of looper time, once the removal
        // has been handled on the main thread.
        idle(500);
        assertEquals(View.VISIBLE, a.findViewById(R.id.view_empty_game_list).getVisibility());

        // A game created behind the screen's back does not show by itself; posting
        // TurnChangedToUserEvent on the bus, even with a null payload, makes the dashboard reload
        // the list.
        http("POST", "/players/bot/games", "dash-games", null);
        MyApplication.getBus().post(new TurnChangedToUserEvent(null));
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void availableGamesRiseOnceADay() throws Exception {
        // A fresh token gets the daily rise on its first open: the tooltip appears, is gone after
        // three seconds of looper time, the count reads 3, and the + button is not animated while
        // games are left.
        ActivityController<DashboardActivity> c = open("dash-daily", null);
        DashboardActivity a = c.get();
        AppHost.waitFor(() -> texts(a).contains("Daily +3 extra games"));
        idle(3000);
        assertEquals("3", text(a, R.id.available_games_amount));
        assertFalse(texts(a).contains("Daily +3 extra games"));
        assertNull(a.findViewById(R.id.btn_add_extra_games).getAnimation());

        // back on the same day: no second rise, no tooltip; the count is set as the screen starts
        // and once more as the user comes back from the server, by one observer
        List<String> sets = new ArrayList<>();
        ((TextView) a.findViewById(R.id.available_games_amount)).addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) { sets.add(s.toString()); }
        });
        // Pausing, stopping and restarting the same activity runs its start and resume again
        // without recreating it.
        c.pause().stop().restart().resume();
        until(() -> sets.size() >= 2);
        idle(1000);
        assertFalse(texts(a).contains("Daily +3 extra games"));
        assertEquals("3", text(a, R.id.available_games_amount));
        // Exactly two sets, both "3", show that the count never passes through another value and
        // that the day's rise is not applied twice.
        assertEquals(Arrays.asList("3", "3"), sets);
    }

    @Test
    public void extraGamesFromRewardVideo() throws Exception {
        // The user has used all of the day's games and has seen the tutorial, so the pair button
        // leads to the no-games dialog and not to the tutorial.
        noGamesLeft("dash-extra");
        tutorialDone();
        DashboardActivity a = open("dash-extra", null).get();
        idle(1500);
        assertEquals("0", text(a, R.id.available_games_amount));
        // With 0 games left, the + button carries an animation.
        assertNotNull("the + button shakes", a.findViewById(R.id.btn_add_extra_games).getAnimation());

        a.findViewById(R.id.btn_pair).performClick();
        DialogFragment noGames = dialog(a, "fragment_no_available_games");
        noGames.getView().findViewById(R.id.btn_watch_video).performClick();
        // Watching a video is started for a result, so the intent is taken from the recorded
        // started-for-result activities.
        Intent video = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(RewardVideoActivity.class.getName(), video.getComponent().getClassName());

        // The recorded intent is run as a real RewardVideoActivity; within 100 ms of looper time
        // it finishes itself, and its result code and intent are then handed back to the dashboard
        // as the system would deliver them.
        Activity ad = Robolectric.buildActivity(RewardVideoActivity.class, video).setup().get();
        idle(100);
        assertTrue(ad.isFinishing());
        shadowOf(a).receiveResult(video, shadowOf(ad).getResultCode(), shadowOf(ad).getResultIntent());
        // The returned result adds one game on the server, the count shows 1, and the + button
        // stops shaking.
        until(() -> "1".equals(text(a, R.id.available_games_amount)));
        idle(1000);
        assertNull(a.findViewById(R.id.btn_add_extra_games).getAnimation());

        // The + button itself opens the reward video as well, without the no-games dialog.
        a.findViewById(R.id.btn_add_extra_games).performClick();
        assertEquals(RewardVideoActivity.class.getName(),
                shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void pairButtonFirstOpensTutorialThenPairing() throws Exception {
        // This test reaches the pairing dialog, so PairingServerConnectionService is registered
        // with AppHost too.
        AppHost.bindable(PairingServerConnectionService.class);
        register("dash-pair");
        // The photo URL is sent form-encoded; the tutorial intent below carries it decoded under
        // "player_photo".
        http("POST", "/me", "dash-pair", "photo_url=http%3A%2F%2F127.0.0.1%2Fme.png");
        DashboardActivity a = open("dash-pair", null).get();
        // Waiting for the count of 3 makes sure the limit has arrived before pair is pressed, so
        // the press takes the tutorial path and not the no-games one.
        until(() -> "3".equals(text(a, R.id.available_games_amount)));
        a.findViewById(R.id.btn_pair).performClick();
        Intent tutorial = shadowOf(a).getNextStartedActivity();
        assertEquals(GameTutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        assertEquals("http://127.0.0.1/me.png", tutorial.getStringExtra("player_photo"));

        // After the first press has led to the tutorial, a second press starts no activity and
        // opens the pairing dialog.
        a.findViewById(R.id.btn_pair).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(dialog(a, "fragment_pairing") instanceof PairingDialogFragment);
    }

    @Test
    public void tooltipTourRunsOnceAndOnceAfterTutorial() throws Exception {
        ActivityController<DashboardActivity> c = open("dash-tour", null);
        DashboardActivity a = c.get();
        // On a first open the click mask is visible, and each tap on it moves the tour to its next
        // tip.
        View mask = a.findViewById(R.id.tooltip_click_mask);
        assertEquals(View.VISIBLE, mask.getVisibility());
        String[] tour = {"Start your first game here", "Watch a video to get extra games", "Play with your friends",
                "See the ranking", "Settings"};
        // The tour has five tips in this order; the sixth tap hides the mask.
        for (String tip : tour) {
            mask.performClick();
            idle(10);
            assertTrue(tip, texts(a).contains(tip));
        }
        mask.performClick();
        assertEquals(View.GONE, mask.getVisibility());

        // Once the tutorial flag is stored, the next resume shows one more tip and the mask again;
        // after that tip is tapped away, a further resume shows neither.
        tutorialDone();
        c.pause().resume();
        idle(10);
        assertEquals(View.VISIBLE, mask.getVisibility());
        assertTrue(texts(a).contains("Now play against a real opponent"));
        mask.performClick();
        assertEquals(View.GONE, mask.getVisibility());
        c.pause().resume();
        assertEquals(View.GONE, mask.getVisibility());
        assertFalse(texts(a).contains("Now play against a real opponent"));
    }

    @Test
    public void levelReachedShowsItsDialogOnce() throws Exception {
        ActivityController<DashboardActivity> c = open("dash-level", null);
        // A first open at level 1 shows the level dialog under the tag "fragment_new_friend".
        dialog(c.get(), "fragment_new_friend");
        // the system recreates the screen under the dialog: it comes back with its level
        c.recreate();
        DialogFragment level = dialog(c.get(), "fragment_new_friend");
        // After recreation the dialog still shows its board picture, which means the level was
        // restored with it.
        assertNotNull(((ImageView) level.getView().findViewById(R.id.board_picture)).getDrawable());
        level.getView().findViewById(R.id.btn_ok).performClick();
        idle(10);
        c.pause().stop().destroy();

        // The same user opens the screen again after pressing OK, and within a second of looper
        // time no level dialog is added.
        DashboardActivity again = open("dash-level", null).get();
        idle(1000);
        assertNull(again.getSupportFragmentManager().findFragmentByTag("fragment_new_friend"));
    }

    @Test
    public void inviteCodeOrDynamicLinkAddsTheFriend() throws Exception {
        // Two users each create an invite code through the server, and a third user will redeem
        // both codes.
        String inviter = register("dash-inviter").get("name").getAsString();
        String code = json(http("POST", "/invite", "dash-inviter", null)).get("code").getAsString();
        String linker = register("dash-linker").get("name").getAsString();
        String linkCode = json(http("POST", "/invite", "dash-linker", null)).get("code").getAsString();
        register("dash-invited");
        // An "invite_code" extra makes the dashboard redeem the code. It shows AddedFriendDialog
        // with the inviter's name, and the inviter appears in the server's friend list.
        DashboardActivity a = open("dash-invited", dashboard().putExtra("invite_code", code)).get();
        until(() -> friendDialog(a) != null && friendDialog(a).getView() != null);
        assertEquals(inviter, ((TextView) friendDialog(a).getView().findViewById(R.id.item_player_name)).getText().toString());
        assertTrue(http("GET", "/friends", "dash-invited", null).contains(inviter));

        // The second code arrives as the code parameter of a link set as the intent's data; the
        // friend list then holds both friends.
        ActivityController<DashboardActivity> b = open("dash-invited", dashboard().setData(Uri.parse("https://reveal.page.link/i?code=" + linkCode)));
        until(() -> friendDialog(b.get()) != null);
        assertEquals(2, new JsonParser().parse(http("GET", "/friends", "dash-invited", null)).getAsJsonArray().size());
        // the system recreates the screen under the dialog: it comes back with the friend
        b.recreate();
        until(() -> friendDialog(b.get()) != null && friendDialog(b.get()).getView() != null);
        assertEquals(linker, ((TextView) friendDialog(b.get()).getView().findViewById(R.id.item_player_name)).getText().toString());

        // An unknown code shows "Invitation code not found" and adds no friend dialog.
        DashboardActivity c = open("dash-invited", dashboard().putExtra("invite_code", "NOSUCHCODE")).get();
        until(() -> texts(c).contains("Invitation code not found"));
        assertNull(friendDialog(c));
    }

    // ---- host helpers ----

    static ActivityController<DashboardActivity> open(String token, Intent intent) throws Exception {
        // The token becomes the Android id, so the screen acts as the same user that http()
        // addresses with this token.
        AppHost.setAndroidId(token);
        // setup() takes the activity through create, start and resume; the wait that follows
        // treats a visible name as the sign that the profile has loaded.
        ActivityController<DashboardActivity> c = Robolectric.buildActivity(DashboardActivity.class, intent).setup();
        AppHost.waitFor(() -> c.get().findViewById(R.id.name_text).getVisibility() == View.VISIBLE);
        return c;
    }

    static JsonObject register(String token) throws Exception {
        // Registration is the one call made with no token header: the token travels in the form
        // body.
        return json(http("POST", "/register", null, "token=" + token));
    }

    static Intent dashboard() {
        // An explicit intent for the dashboard, to which the tests add an invite extra or a link
        // as data.
        return new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class);
    }

    /** A user who took the day's games and used them all on games against the bot. */
    static void noGamesLeft(String token) throws Exception {
        // POST /me/limit answers with the day's available games, and one bot game is created for
        // each; with 3 available, three games leave 0, which the reward-video test then reads on
        // screen.
        register(token);
        int left = json(http("POST", "/me/limit", token, null)).get("available_games").getAsInt();
        for (int i = 0; i < left; i++) http("POST", "/players/bot/games", token, null);
    }

    static void tutorialDone() {
        // commit() writes synchronously, so the flag is stored before the next screen reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.was_tutorial_executed), true).commit();
    }

    static String http(String method, String path, String token, String form) throws Exception {
        // Each call opens a new connection to the app's port; the token header is sent only when a
        // token is given.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + MyApplication.port + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("token", token);
        // A form, when given, is written as the UTF-8 request body.
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream o = c.getOutputStream()) {
                o.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Status codes below 300 are read from the input stream and all others from the error
        // stream, so a 404 returns the server's error body to the caller instead of throwing.
        InputStream in = c.getResponseCode() < 300 ? c.getInputStream() : c.getErrorStream();
        // The "\A" delimiter makes the whole response a single token, so next() returns the full
        // body.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }

    static void idle(long millis) {
        // Robolectric's main looper clock moves forward by the given time, and the tasks that fall
        // due in it run.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static DialogFragment dialog(DashboardActivity a, String tag) throws Exception {
        // The wait ends once the fragment is added; the further 10 ms let its view be created
        // before callers call getView().
        AppHost.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
        idle(10);
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static AddedFriendDialog friendDialog(DashboardActivity a) {
        // The dialog is found by its type rather than by tag; the first match is returned, or null
        // when there is none.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof AddedFriendDialog) return (AddedFriendDialog) f;
        }
        return null;
    }

    /** Runs the main looper on, its clock with it, until the condition holds (ten seconds at most). */
    static void until(Callable<Boolean> condition) throws Exception {
        // At most 200 rounds, each running 50 ms of looper time and sleeping 20 ms of real time so
        // that network threads can answer; that is ten seconds of looper time at most.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            idle(50);
            Thread.sleep(20);
        }
        // The condition is checked once more, so a timeout fails the test with this message.
        assertTrue("condition not met in time", condition.call());
    }

    /** The visible texts of the screen (its window and the views added to it). */
    static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is not VISIBLE is skipped together with its whole subtree; buttons count as
        // well, since they are TextViews.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** A finger drawn right across the row, as the user swipes it away. */
    static void swipe(RecyclerView list, View row) {
        long t = SystemClock.uptimeMillis();
        // The finger runs along the row's vertical middle, starting 10 pixels from the list's left
        // edge.
        float y = row.getTop() + row.getHeight() / 2f, x = 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of a tenth of the row's width each, 10 ms apart; for a 1000-pixel row x goes
        // from 110 to 1010, and the finger lifts at 1010 at 110 ms.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + i * row.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + row.getWidth(), y, 0));
        // A second of looper time lets the swipe's removal finish before the caller looks at the
        // list.
        idle(1000);
    }
}
