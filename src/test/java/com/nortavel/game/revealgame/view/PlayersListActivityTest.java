/*
 * Robolectric tests for the paged ranking list, run against a local server that is started once
 * for the whole class. Each test registers a player under an ANDROID_ID and builds the activity.
 * It then runs the main looper with settle until the list adapter reaches an expected count,
 * scrolling to the last row to ask for the next page. setUp registers 25 filler players before
 * every test, so the ranking holds more rows than the 20 a first load brings. The helpers count
 * the server's players directly and check that every row's index matches its position.
 */
package com.nortavel.game.revealgame.view;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortavel.game.revealgame.AppHost;
import com.nortavel.game.revealgame.MyApplication;
import com.nortavel.game.revealgame.PairPeer;
import com.nortavel.game.revealgame.R;
import com.nortavel.game.revealgame.model.User;
import com.nortavel.game.revealgame.service.MusicService;
import com.nortavel.game.revealgame.web.ServiceGenerator;
import com.nortavel.game.revealgame.web.UserService;
import com.nortavel.game.revealgame.web.model.RankingStartRestResponse;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayersListActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once per class, so every test here shares the same server and the players
        // registered in it.
        AppHost.startServer();
    }

    @Before
    public void setUp() throws Exception {
        AppHost.bindable(MusicService.class);
        // more players than one page
        for (int i = 0; i < 25; i++) PairPeer.register("ranking-filler-" + i);
    }

    private static UserService as(String token) {
        // Builds a client that carries the given token, so a test can ask the server as that
        // player without going through the activity.
        return ServiceGenerator.createService(UserService.class, token);
    }

    /** How many players the server ranks, counted page by page. */
    private static int ranked(String token) throws Exception {
        // count is both the running total and the offset of the next page.
        int count = 0, page;
        while ((page = as(token).getPlayers(count).execute().body().size()) > 0) count += page;
        return count;
    }

    /** Runs the main looper, clock included, so the list lays out and scrolls. */
    private static void settle(Callable<Boolean> condition) throws Exception {
        // Deadline of 10 seconds of wall time, checked after each poll.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Advances the paused main looper's clock by 50 ms, running tasks that come due, so
            // posted layout and callback work happens before the condition is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) return;
            // The condition is checked before the deadline, so a condition that turns true on the
            // last poll still passes.
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            // A real sleep gives background network threads time to deliver before the looper is
            // idled again.
            Thread.sleep(20);
        }
    }

    /** Lets a page the list asks for now arrive, if it asks for one. */
    private static void quietFor300Millis() throws Exception {
        // The first idle lets the list send any request; the sleep lets that request come back;
        // the second idle delivers it to the adapter, so a later count shows whether a page
        // arrived.
        settle(() -> true);
        Thread.sleep(300);
        settle(() -> true);
    }

    private static void scrollToEnd(ListView list) {
        // Selecting the last row is how these tests make the list ask for its next page.
        list.setSelection(list.getAdapter().getCount() - 1);
    }

    private static void assertRowsByIndex(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Row i must carry index i, so merged pages hold no gap, duplicate or reordering.
            assertEquals(String.valueOf(i), ((User) list.getAdapter().getItem(i)).getIndex());
        }
    }

    @Test
    public void rankingShowsMyPlaceAndPagesInMorePlayers() throws Exception {
        AppHost.setAndroidId("ranking-1");
        PairPeer.register("ranking-1");
        // The player's own ranking start is fetched directly, so the header can be compared with
        // what the server says.
        RankingStartRestResponse mine = as("ranking-1").getRankingStart().execute().body();
        PlayersListActivity activity = Robolectric.buildActivity(PlayersListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.player_list);

        // At least 20 rows means the first page has arrived and the header has had time to fill.
        settle(() -> list.getAdapter().getCount() >= 20);
        assertEquals(String.valueOf(mine.getPos()), ((TextView) activity.findViewById(R.id.rank_value)).getText().toString());
        assertEquals(mine.getUser().getScore(), ((TextView) activity.findViewById(R.id.score_value)).getText().toString());
        assertTrue(((ImageView) activity.findViewById(R.id.profile_picture_ranking)).getDrawable() != null);

        scrollToEnd(list);
        // More than 20 rows proves the scroll fetched a second page.
        settle(() -> list.getAdapter().getCount() > 20);
        assertRowsByIndex(list);
    }

    @Test
    public void pagesMergeByIndexAndAnEmptyPageEndsPaging() throws Exception {
        AppHost.setAndroidId("ranking-2");
        PairPeer.register("ranking-2");
        // The expected total comes from paging the server until it returns an empty page.
        int all = ranked("ranking-2");
        ActivityController<PlayersListActivity> controller = Robolectric.buildActivity(PlayersListActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.player_list);
        settle(() -> {
            // Scrolling inside the condition asks for a further page on every poll, until the list
            // holds every ranked player.
            scrollToEnd(list);
            return list.getAdapter().getCount() == all;
        });

        // After a stop and restart cycle the list must still hold at least every player it had
        // loaded.
        controller.pause().stop().start().resume();
        settle(() -> list.getAdapter().getCount() >= all);
        // A player added after the list has already received its empty page must not be fetched:
        // the count stays at all, so an empty page ends paging for good.
        PairPeer.register("ranking-2-late");
        scrollToEnd(list);
        quietFor300Millis();
        assertEquals(all, list.getAdapter().getCount());
        assertRowsByIndex(list);
    }

    @Test
    public void aPageLostOnTheNetworkIsAskedForAgain() throws Exception {
        AppHost.setAndroidId("ranking-4");
        PairPeer.register("ranking-4");
        PlayersListActivity activity = Robolectric.buildActivity(PlayersListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.player_list);
        settle(() -> list.getAdapter().getCount() == 20);
        // The next page request now fails at the network level.
        SignInHost.serverUnreachable();
        scrollToEnd(list);
        // The failure is shown as text starting with "error web".
        settle(() -> SocialActivityTest.shows(activity.getWindow().getDecorView(), "error web"));
        // With the service restored, a new scroll must ask again for the page that was lost,
        // bringing the count past 20.
        MyApplication.refreshUserService();
        scrollToEnd(list);
        settle(() -> list.getAdapter().getCount() > 20);
    }

    @Test
    public void unauthorizedPageStopsPaging() throws Exception {
        AppHost.setAndroidId("ranking-3");
        PairPeer.register("ranking-3");
        PlayersListActivity activity = Robolectric.buildActivity(PlayersListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.player_list);
        settle(() -> list.getAdapter().getCount() == 20);
        // After the token is moved on the server, the activity's next page request is answered as
        // unauthorized.
        as("ranking-3").updateToken("ranking-3-moved", "ranking-3").execute();

        scrollToEnd(list);
        settle(() -> SocialActivityTest.shows(activity.getWindow().getDecorView(), "error authentication"));
        // The player becomes known again, yet the count stays at 20: after the authentication
        // error the list does not ask for pages again.
        PairPeer.register("ranking-3");
        scrollToEnd(list);
        quietFor300Millis();
        assertEquals(20, list.getAdapter().getCount());
    }
}
