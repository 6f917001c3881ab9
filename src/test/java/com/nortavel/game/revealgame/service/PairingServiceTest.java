/*
 * Tests PairingService from start to stop: a "Waiting for pair" notification with a Stop action, a
 * bound PairingServerConnectionService, and then either a match or a "Sorry!" outcome before the
 * service stops itself. The connection service is prepared with PairPeer.bindLater and created
 * only after the pairing service has started, which is the order Android would use when answering
 * the bind. PairPeer stands in for a second player on the host server in the match and restart
 * cases. waitForStop checks the teardown every test ends with: the waiting notification is gone,
 * the one bind is released, and then the connection service is destroyed.
 */
package com.nortavel.game.revealgame.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.nortavel.game.revealgame.AppHost;
import com.nortavel.game.revealgame.PairPeer;
import com.nortavel.game.revealgame.view.GameBoardActivity;
import com.nortavel.game.revealgame.web.ServiceGenerator;
import com.nortavel.game.revealgame.web.UserService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PairingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
    /**
     * Created in startPairing or directly by a test, always after the pairing service has started.
     */
    private ServiceController<PairingServerConnectionService> connection;
    private ServiceController<PairingService> pairing;
    /**
     * Set only by tests that need a second player; tearDown closes it when it is set.
     */
    private PairPeer peer;

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @Before
    public void setUp() {
        // Prepares the connection service without creating it; tests call create() once the
        // pairing service has bound.
        connection = PairPeer.bindLater(PairingServerConnectionService.class);
    }

    @After
    public void tearDown() throws Exception {
        // Removes a short pair timeout set by one test so it does not reach the next.
        System.clearProperty("gameserver.pairTimeoutMillis");
        if (peer != null) peer.closeBlocking();
    }

    /** The host starts the service by intent; Android then creates the connection service it binds. */
    private String startPairing(String token) throws Exception {
        // The device id and the registered token are the same string, so the service pairs as this
        // user.
        AppHost.setAndroidId(token);
        String me = PairPeer.register(token).getId();
        // A normal start: an explicit intent with no action and start id 1.
        pairing = Robolectric.buildService(PairingService.class, new Intent(app, PairingService.class)).create().startCommand(0, 1);
        // The waiting notification must already be up when startCommand returns, before the
        // connection service exists.
        Notification waiting = shadowOf(notifications).getNotification(PairingService.NOTIFICATION_PAIRING);
        assertEquals("Waiting for pair", shadowOf(waiting).getContentTitle());
        assertEquals("Stop", waiting.actions[0].title.toString());
        connection.create();
        return me;
    }

    /** Android destroys a service that stopped itself, and then the connection service it alone bound. */
    private void waitForStop() throws Exception {
        // The service stops itself asynchronously, so poll; then destroy it as Android would once
        // it has stopped.
        AppHost.waitFor(() -> shadowOf(pairing.get()).isStoppedBySelf());
        pairing.destroy();
        assertNull(shadowOf(notifications).getNotification(PairingService.NOTIFICATION_PAIRING));
        // Exactly one released connection: the pairing service's bind to the connection service.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        // The connection service is destroyed last, once the pairing service no longer binds it.
        connection.destroy();
    }

    @Test
    public void aGameMadeWithTheWaitingPlayerBecomesTheMatchNotification() throws Exception {
        peer = new PairPeer("pair-bg-peer-1");
        String me = startPairing("pair-bg-1");
        // The game is created only after the peer reports this player, so it is made against a
        // waiting player.
        AppHost.waitFor(() -> peer.lists(me));
        // The peer creates the game with its own token, naming this player as the opponent.
        String gameId = ServiceGenerator.createService(UserService.class, "pair-bg-peer-1").createGame(me).execute().body().getId();

        AppHost.waitFor(() -> shadowOf(notifications).getNotification(PairingService.NOTIFICATION_NEW_PAIR) != null);
        Notification match = shadowOf(notifications).getNotification(PairingService.NOTIFICATION_NEW_PAIR);
        assertEquals("Congratulation you have a pair!", shadowOf(match).getContentTitle());
        Intent[] opens = shadowOf(match.contentIntent).getSavedIntents();
        // A tap on the match notification ends on the game board for the game the peer created.
        assertEquals(GameBoardActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());
        assertEquals(gameId, opens[opens.length - 1].getStringExtra(GameBoardActivity.EXTRA_GAME_ID));
        waitForStop();
        // The match notification outlives the service; only the waiting notification is removed on
        // destroy.
        assertNotNull(shadowOf(notifications).getNotification(PairingService.NOTIFICATION_NEW_PAIR));
    }

    @Test
    public void endInfoBecomesTheNoPairNotification() throws Exception {
        // With no peer and a 300 ms pair timeout, the wait ends without a partner.
        System.setProperty("gameserver.pairTimeoutMillis", "300");
        startPairing("pair-bg-2");
        AppHost.waitFor(() -> shadowOf(notifications).getNotification(PairingService.NOTIFICATION_NEW_PAIR) != null);
        Notification sorry = shadowOf(notifications).getNotification(PairingService.NOTIFICATION_NEW_PAIR);
        // The no-pair outcome reuses the NOTIFICATION_NEW_PAIR id, with different title and text.
        assertEquals("Sorry!", shadowOf(sorry).getContentTitle());
        assertEquals("Nobody to play with now, try again later", shadowOf(sorry).getContentText());
        waitForStop();
    }

    @Test
    public void aRestartWithoutIntentWaitsForAPairAgain() throws Exception {
        peer = new PairPeer("pair-bg-peer-4");
        AppHost.setAndroidId("pair-bg-4");
        String me = PairPeer.register("pair-bg-4").getId();
        // Android restarts a sticky service whose process died with a null intent
        pairing = Robolectric.buildService(PairingService.class).create();
        pairing.get().onStartCommand(null, 0, 1);
        // A null intent is still treated as a fresh start, with the waiting notification shown.
        assertNotNull(shadowOf(notifications).getNotification(PairingService.NOTIFICATION_PAIRING));
        connection.create();
        AppHost.waitFor(() -> peer.lists(me));
        // The stop arrives as a second start command, with start id 2.
        pairing.withIntent(new Intent(app, PairingService.class).setAction(PairingService.ACTION_STOP_SERVICE)).startCommand(0, 2);
        waitForStop();
    }

    @Test
    public void stopActionStopsTheService() throws Exception {
        startPairing("pair-bg-3");
        // Waits until the service has bound, so the stop reaches a fully started service.
        AppHost.waitFor(() -> pairing.get().mBound);
        // Firing the Stop action only records a service start in Robolectric; nothing is delivered
        // yet.
        shadowOf(notifications).getNotification(PairingService.NOTIFICATION_PAIRING).actions[0].actionIntent.send();
        Intent stop;
        // Other service starts may be queued ahead of it, so skip until the one addressed to
        // PairingService.
        do {
            stop = shadowOf(app).getNextStartedService();
        } while (!PairingService.class.getName().equals(stop.getComponent().getClassName()));
        assertEquals(PairingService.ACTION_STOP_SERVICE, stop.getAction());
        // Replays the recorded intent as Android would deliver it.
        pairing.withIntent(stop).startCommand(0, 2);
        waitForStop();
    }
}
