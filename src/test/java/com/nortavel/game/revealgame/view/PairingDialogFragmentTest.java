/*
 * Tests the pairing dialog against a server started once for the class. PairPeer clients act as
 * the other players, and each one reads the server's state and game_id messages in order. The
 * dialog is opened from the dashboard, or once from the game board's ready button. Once it is
 * found, the PairingServerConnectionService controller returned by PairPeer.bindLater is created.
 * The created and closed flags tell tearDown whether that service still has to be destroyed. The
 * checks cover list rows, masks, action panels, messages, the dialog's dismissal and the
 * GameBoardActivity intent for the game the server reports.
 */
package com.nortavel.game.revealgame.view;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nortavel.game.revealgame.AppHost;
import com.nortavel.game.revealgame.MyApplication;
import com.nortavel.game.revealgame.PairPeer;
import com.nortavel.game.revealgame.R;
import com.nortavel.game.revealgame.events.PairingMessageFromServerEvent;
import com.nortavel.game.revealgame.service.GameServerConnectionService;
import com.nortavel.game.revealgame.service.MusicService;
import com.nortavel.game.revealgame.service.PairingServerConnectionService;
import com.nortavel.game.revealgame.web.ServiceGenerator;
import com.nortavel.game.revealgame.web.UserService;
import com.nortavel.game.revealgame.web.model.PlayerPairing;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import gameserver.GameServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PairingDialogFragmentTest {
    /**
     * The service the dialog's host binds to. It is created in dialog(), only after the dialog is
     * shown.
     */
    private ServiceController<PairingServerConnectionService> connection;
    /**
     * created is set once the service exists; closed is set when a test destroys the service
     * itself, so tearDown does not destroy it again.
     */
    private boolean created, closed;
    /**
     * The server-side id of the user on this device, which peers use to propose to it and to look
     * it up in lists.
     */
    private String me;
    /**
     * Every peer made through peer() is collected here and closed after the test.
     */
    private final List<PairPeer> peers = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @Before
    public void setUp() {
        AppHost.bindable(MusicService.class);
        connection = PairPeer.bindLater(PairingServerConnectionService.class);
        // Marks the tutorial as executed in the default shared preferences before any screen is
        // built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.was_tutorial_executed), true).commit();
    }

    @After
    public void tearDown() throws Exception {
        for (PairPeer p : peers) p.closeBlocking();
        // The service is destroyed only if it was created and no test destroyed it already.
        if (created && !closed) connection.destroy();
    }

    private PairPeer peer(String token) throws Exception {
        PairPeer p = new PairPeer(token);
        peers.add(p);
        return p;
    }

    /** The dashboard of a registered user with games left. */
    private DashboardActivity dashboard(String token) throws Exception {
        AppHost.setAndroidId(token);
        me = PairPeer.register(token).getId();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The pair click in pairFromDashboard is made only after the dashboard reports games left.
        AppHost.waitFor(() -> dashboard.availableGamesValue > 0);
        return dashboard;
    }

    private PairingDialogFragment pairFromDashboard(String token) throws Exception {
        DashboardActivity dashboard = dashboard(token);
        dashboard.findViewById(R.id.btn_pair).performClick();
        return dialog(dashboard);
    }

    /** Waits for the shown dialog; the host then creates the connection service it bound. */
    private PairingDialogFragment dialog(FragmentActivity activity) throws Exception {
        AppHost.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("fragment_pairing") != null);
        // The order matters: the dialog has to be present first, and then the controller creates
        // the service the host bound.
        connection.create();
        created = true;
        return (PairingDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_pairing");
    }

    /** Waits until the list shows the user's row and gives its position. */
    private static int row(ListView list, String userId, boolean active) throws Exception {
        // A one-element array, so that the lambda can write the position it finds.
        int[] found = {-1};
        AppHost.waitFor(() -> {
            // The adapter can be null until the first list arrives. Every poll rescans all rows,
            // and the last row that matches wins.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                PlayerPairing p = (PlayerPairing) list.getAdapter().getItem(i);
                if (p.id.equals(userId) && p.active == active) found[0] = i;
            }
            return found[0] >= 0;
        });
        return found[0];
    }

    private static boolean masked(ListView list, int position) {
        // getView with a null convert view builds a fresh row view, whose mask visibility reflects
        // the current item.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.mask).getVisibility() == View.VISIBLE;
    }

    private static boolean visible(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * A depth-first search for a TextView with exactly this text.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static void waitForGame(FragmentActivity activity, String gameId) throws Exception {
        AppHost.waitFor(() -> {
            // getNextStartedActivity removes each intent it returns, so intents that do not match
            // are dropped while polling continues.
            Intent next = shadowOf(activity).getNextStartedActivity();
            return next != null && GameBoardActivity.class.getName().equals(next.getComponent().getClassName())
                    && gameId.equals(next.getStringExtra(GameBoardActivity.EXTRA_GAME_ID));
        });
    }

    @Test
    public void pairButtonPairsWithAPlayerAndOpensTheGame() throws Exception {
        PairPeer other = peer("pair-dialog-peer-1");
        PairingDialogFragment dialog = pairFromDashboard("pair-dialog-1");
        View root = dialog.getView();
        ListView list = root.findViewById(R.id.player_list);

        int position = row(list, other.user.getId(), true);
        // A row marked active is not masked, and a click on it proposes a pairing to that peer.
        assertFalse(masked(list, position));
        list.performItemClick(null, position, 0);

        assertEquals("PROPOSITION", other.next("state").get("state").getAsString());
        // While the proposition waits, the try actions show instead of the proposition actions.
        AppHost.waitFor(() -> visible(root, R.id.try_actions) && !visible(root, R.id.proposition_actions));
        other.command("accept", "1");
        String gameId = other.next("game_id").get("game_id").getAsString();
        waitForGame(dialog.getActivity(), gameId);
        // Once the game opens, the dialog is no longer added to its activity.
        assertFalse(dialog.isAdded());
    }

    @Test
    public void propositionFromTheBoardIsRefusedThenAccepted() throws Exception {
        AppHost.setAndroidId("pair-dialog-2");
        me = PairPeer.register("pair-dialog-2").getId();
        PairPeer other = peer("pair-dialog-peer-2");
        // The peer creates a game against this user through the web service, and the game board
        // opens on that game.
        String boardGame = ServiceGenerator.createService(UserService.class, "pair-dialog-peer-2")
                .createGame(me).execute().body().getId();
        // Made bindable before the board is built.
        AppHost.bindable(GameServerConnectionService.class);
        GameBoardActivity board = Robolectric.buildActivity(GameBoardActivity.class,
                GameBoardActivity.getInetent(RuntimeEnvironment.getApplication(), boardGame)).setup().get();
        // The board's ready button opens the same pairing dialog.
        board.findViewById(R.id.btn_ready_player).performClick();
        View root = dialog(board).getView();
        ListView list = root.findViewById(R.id.player_list);
        row(list, other.user.getId(), true);

        // The peer's proposal puts the peer in TRYPAIR and shows the proposition actions here.
        other.command("pair", me);
        assertEquals("TRYPAIR", other.next("state").get("state").getAsString());
        AppHost.waitFor(() -> visible(root, R.id.proposition_actions) && !visible(root, R.id.try_actions));
        root.findViewById(R.id.btn_refuse).performClick();
        // Refusing returns the peer to READY and hides both action panels.
        assertEquals("READY", other.next("state").get("state").getAsString());
        AppHost.waitFor(() -> !visible(root, R.id.proposition_actions) && !visible(root, R.id.try_actions));

        other.command("pair", me);
        AppHost.waitFor(() -> visible(root, R.id.proposition_actions));
        root.findViewById(R.id.btn_accept).performClick();
        waitForGame(board, other.next("game_id").get("game_id").getAsString());
    }

    @Test
    public void tapsPairOnlyWithReadyPlayersAndCancelEndsTheWait() throws Exception {
        PairPeer first = peer("pair-dialog-peer-3"), second = peer("pair-dialog-peer-4");
        // The first peer proposes to the second, so both are busy. The first peer is then listed
        // as inactive, and a click on its masked row only shows a not-ready message.
        first.command("pair", second.user.getId());
        assertEquals("PROPOSITION", second.next("state").get("state").getAsString());
        PairingDialogFragment dialog = pairFromDashboard("pair-dialog-3");
        View root = dialog.getView();
        ListView list = root.findViewById(R.id.player_list);

        int busy = row(list, first.user.getId(), false);
        assertTrue(masked(list, busy));
        list.performItemClick(null, busy, 0);
        AppHost.waitFor(() -> shows(root, "This player is not ready now"));
        // a server error, as the connection service hands it on, shows the server's info
        MyApplication.getBus().post(new PairingMessageFromServerEvent(
                "{\"body\":{\"error\":{\"code\":409,\"info\":\"Server says no\"}}}"));
        AppHost.waitFor(() -> shows(root, "Server says no"));

        // After the second peer refuses, both peers are ready again, and the second is listed as
        // active.
        second.command("refuse", "1");
        assertEquals("READY", second.next("state").get("state").getAsString());
        int ready = row(list, second.user.getId(), true);
        list.performItemClick(null, ready, 0);
        assertEquals("PROPOSITION", second.next("state").get("state").getAsString());
        AppHost.waitFor(() -> visible(root, R.id.try_actions));
        // While a proposition is out, ready rows are masked, the bot's row included. The bot row
        // is still clicked, and the later checks show that no game starts and the already-pairing
        // message is not on screen.
        AppHost.waitFor(() -> masked(list, row(list, GameServerStandIn.BOT_ID, true)));
        list.performItemClick(null, row(list, GameServerStandIn.BOT_ID, true), 0);

        root.findViewById(R.id.btn_cancel).performClick();
        // Cancelling the proposition returns the second peer to READY.
        assertEquals("READY", second.next("state").get("state").getAsString());
        AppHost.waitFor(() -> !visible(root, R.id.try_actions));
        assertFalse(shows(root, "You are already pairing"));
        assertTrue(shadowOf(dialog.getActivity()).getNextStartedActivity() == null);

        root.findViewById(R.id.btn_cancel_pairing).performClick();
        AppHost.waitFor(() -> !dialog.isAdded());
        // Closing the dialog unbinds the connection, so exactly one unbound connection is
        // recorded.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        connection.destroy();
        closed = true;
        // Once the service is destroyed, the second peer no longer lists this user.
        AppHost.waitFor(() -> !second.lists(me));
    }

    @Test
    public void theServerCloseEndsTheDialog() throws Exception {
        DashboardActivity dashboard = dashboard("pair-dialog-4");
        // the stored token turns into one the server does not know; the dashboard's own calls keep theirs
        PreferenceManager.getDefaultSharedPreferences(dashboard).edit()
                .putString(dashboard.getString(R.string.firebase_auth_token_shared_pref), "pair-dialog-4-unknown").commit();
        // The click reads the unknown token from shared preferences, because it is stored before
        // the click.
        dashboard.findViewById(R.id.btn_pair).performClick();
        PairingDialogFragment dialog = dialog(dashboard);
        // the server answers the unknown token with an error and closes; the close ends the dialog
        // (its snackbar races the dismissal, so the error message is checked in the test above)
        AppHost.waitFor(() -> !dialog.isAdded());
    }
}
