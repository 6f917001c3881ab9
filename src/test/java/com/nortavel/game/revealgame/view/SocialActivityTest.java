/*
 * Robolectric tests that run SocialActivity against a server AppHost starts once for the class,
 * with users made through PairPeer and linked through invite codes over UserService calls. Each
 * test sets its own Android id before building the activity, then checks results both in the views
 * and by querying the server as that id. The first test deletes a friend and starts a game from
 * the list. The second taps add-friend, goes through the showcase to the share chooser, and
 * follows the shared link through LoginActivity on a second id until the server lists both users
 * as friends.
 */
package com.nortavel.game.revealgame.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.nortavel.game.revealgame.AppHost;
import com.nortavel.game.revealgame.MyApplication;
import com.nortavel.game.revealgame.PairPeer;
import com.nortavel.game.revealgame.R;
import com.nortavel.game.revealgame.model.Game;
import com.nortavel.game.revealgame.model.User;
import com.nortavel.game.revealgame.service.MusicService;
import com.nortavel.game.revealgame.web.ServiceGenerator;
import com.nortavel.game.revealgame.web.UserService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocialActivityTest {

    /**
     * Runs once before any test, because every helper below talks to this server through
     * UserService.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @Before
    public void setUp() {
        AppHost.bindable(MusicService.class);
    }

    /**
     * The tests pass the Android id a user registered with as the token, as in as("social-1").
     */
    private static UserService as(String token) {
        return ServiceGenerator.createService(UserService.class, token);
    }

    /** Registers the user and one friend per token, made friends through an invite code. */
    private static User befriend(String me, String friend) throws Exception {
        // Only the friend is registered here, so the caller must have registered me first, as the
        // first test does on the line before each call.
        User user = PairPeer.register(friend);
        // The friend fetches its invitation code and me redeems it; execute() runs each call
        // synchronously, so the friendship exists when this returns the friend's User.
        as(me).addFriend(as(friend).getInvitationCode().execute().body().getCode()).execute();
        return user;
    }

    /**
     * Polls until the adapter is set and holds exactly rows items, then requires the loading
     * spinner to be hidden; the first test calls it with 2 after two befriend calls.
     */
    private static ListView friendsList(SocialActivity activity, int rows) throws Exception {
        ListView list = activity.findViewById(R.id.player_list);
        AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.friends_loading_progress).getVisibility());
        return list;
    }

    @Test
    public void friendsAreListedDeletedAndPlayedWith() throws Exception {
        AppHost.setAndroidId("social-1");
        String me = PairPeer.register("social-1").getId();
        befriend("social-1", "social-friend-1");
        User second = befriend("social-1", "social-friend-2");
        // setup() takes the activity through create, start and resume before the list is read.
        SocialActivity activity = Robolectric.buildActivity(SocialActivity.class).setup().get();
        ListView list = friendsList(activity, 2);

        // A context-menu delete at adapter position 0 (null target view, id 0), which the first
        // befriend's friend must hold, since only the second friend is expected to remain.
        activity.onContextItemSelected(new RoboMenuItem(R.id.delete) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        });
        AppHost.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(second.getId(), ((User) list.getAdapter().getItem(0)).getId());
        // Checks the delete on the server too, not just in the adapter.
        assertTrue(as("social-1").getFriends().execute().body().size() == 1);

        // getView builds a fresh row for position 0, now the second friend, and its play button is
        // clicked.
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_friend_play).performClick();
        AppHost.waitFor(activity::isFinishing);
        // The click must have created exactly one game with the second friend, with me as player
        // 1.
        List<Game> games = as("social-1").getGames(second.getId()).execute().body();
        assertEquals(1, games.size());
        assertTrue(me.equals(games.get(0).getPlayer1_id()));
    }

    /**
     * Depth-first search for a TextView whose text equals text exactly; for a view that is not a
     * ViewGroup, the loop runs zero times.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Pre-order depth-first search that returns the first view of the given type, the start view
     * included, or null if there is none.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void firstAddFriendTapShowsTheShowcaseThenSharesAnInviteLink() throws Exception {
        AppHost.setAndroidId("social-2");
        String me = PairPeer.register("social-2").getId();
        SocialActivity activity = Robolectric.buildActivity(SocialActivity.class).setup().get();
        // A fresh user with no friends gives zero rows and a visible empty view.
        ListView list = friendsList(activity, 0);
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());

        activity.findViewById(R.id.btn_add_friend).performClick();
        View showcase = find(activity.getWindow().getDecorView(), ShowcaseView.class);
        assertTrue(showcase != null);

        // Clicks the first Button inside the showcase, which has to lead to a started chooser.
        find(showcase, Button.class).performClick();
        // A one-slot array, because the lambda below cannot assign a local variable.
        Intent[] chooser = new Intent[1];
        AppHost.waitFor(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The chooser wraps an ACTION_SEND intent whose text extra is the invite link.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // the link opens the login screen, whose skip hands its code to the dashboard
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(send.getStringExtra(Intent.EXTRA_TEXT)))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving the link as a browsable VIEW intent must reach LoginActivity in single-task
        // launch mode.
        ActivityInfo opens = activity.getPackageManager().resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
        assertEquals(LoginActivity.class.getName(), opens.name);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, opens.launchMode);
        // on another install
        AppHost.setAndroidId("social-invited-2");
        MyApplication.refreshUserService();
        // LoginActivity starts with the link intent, so its skip button has the invite to pass on.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, view).setup().get();
        login.findViewById(R.id.btn_skip).performClick();
        AppHost.waitFor(login::isFinishing);
        // DashboardActivityTest.open receives the intent the login screen started.
        DashboardActivityTest.open("social-invited-2", shadowOf(login).getNextStartedActivity());
        // Polls the server until the invited user has exactly one friend, and the next line
        // requires that friend to be me.
        AppHost.waitFor(() -> as("social-invited-2").getFriends().execute().body().size() == 1);
        assertEquals(me, as("social-invited-2").getFriends().execute().body().get(0).getId());
    }
}
