/*
 * Tests how MyFirebaseMessagingService handles a push: a "Your turn" notification when no activity
 * is resumed, or a TurnChangedToUserEvent on the app bus when one is, and neither when the message
 * has no game id or notifications are turned off. setUp resets MyLifecycleHandler's counters so
 * each test starts in the background. It also starts the host server and grabs the notification
 * manager's shadow. deliver builds a fresh service for each message and drains the main looper, so
 * the effects can be checked as soon as it returns. The first test goes from background to an open
 * dashboard, and the second works through the setting and foreground cases.
 */
package com.nortavel.game.revealgame.firebase;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;
import com.nortavel.game.revealgame.AppHost;
import com.nortavel.game.revealgame.MyApplication;
import com.nortavel.game.revealgame.MyLifecycleHandler;
import com.nortavel.game.revealgame.R;
import com.nortavel.game.revealgame.events.TurnChangedToUserEvent;
import com.nortavel.game.revealgame.service.MusicService;
import com.nortavel.game.revealgame.view.DashboardActivity;
import com.nortavel.game.revealgame.view.GameBoardActivity;
import com.nortavel.game.revealgame.view.MainActivity;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private Application app;
    /**
     * Shadow of the app's real notification manager; the tests read it after each delivery to see
     * what the service posted.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // A new process counts no activity; the counters are static and Robolectric keeps classes
        // loaded from test to test.
        for (String counter : new String[]{"resumed", "paused"}) {
            Field f = MyLifecycleHandler.class.getDeclaredField(counter);
            f.setAccessible(true);
            // A null target works here only because both counters are static fields.
            f.setInt(null, 0);
        }
        AppHost.startServer();
        // Activities built in these tests bind MusicService, so the host must let them bind it.
        AppHost.bindable(MusicService.class);
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The push host delivers a message to the service the manifest declares. */
    private static void deliver(String gameId) {
        // A new service instance for each message, created through Robolectric so it has a context
        // as it would on a device.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // A null id sends a message with no data map at all, not a map holding a null value.
        service.onMessageReceived(new RemoteMessage("push-host",
                gameId == null ? null : Collections.singletonMap("extragameid", gameId), null));
        // Runs whatever the service queued on the main looper, so notifications and bus events
        // exist before the caller checks them.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void turnNotifiesInTheBackgroundAndReloadsTheOpenDashboard() throws Exception {
        AppHost.setAndroidId("notify-1");
        // The same string serves as the device id and as the registered user, so later
        // user-service calls act for this user.
        MyApplication.getUserService().register("notify-1").execute();

        // Nothing is resumed after setUp zeroed the counters, so the app counts as backgrounded
        // and this push should become a notification.
        deliver("g-17");
        Notification shown = notifications.getNotification(MyFirebaseMessagingService.NOTIFICATION_ID);
        assertEquals("Your turn", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // a tap starts the game board over its parent, the dashboard
        assertTrue(shadowOf(shown.contentIntent).isActivityIntent());
        // The pending intent holds a back stack: the dashboard first and the game board last,
        // carrying the pushed game id.
        Intent[] tap = shadowOf(shown.contentIntent).getSavedIntents();
        assertEquals(DashboardActivity.class.getName(), tap[0].getComponent().getClassName());
        Intent last = tap[tap.length - 1];
        assertEquals(GameBoardActivity.class.getName(), last.getComponent().getClassName());
        assertEquals("g-17", last.getStringExtra(GameBoardActivity.EXTRA_GAME_ID));

        // the dashboard clears it when it comes to the front, and reloads its games on a turn
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertNull(notifications.getNotification(MyFirebaseMessagingService.NOTIFICATION_ID));
        RecyclerView list = dashboard.findViewById(R.id.game_list);
        // Polls until the dashboard shows the user's name and an empty game list, because this
        // user has no games yet.
        AppHost.waitFor(() -> dashboard.findViewById(R.id.name_text).getVisibility() == View.VISIBLE
                && list.getAdapter() != null && list.getAdapter().getItemCount() == 0);
        // A real game on the server, so the reload triggered by the next push finds exactly one
        // item.
        String game = MyApplication.getUserService().createGame("bot").execute().body().getId();
        // The dashboard is resumed now, so this push takes the foreground path: reload, no
        // notification.
        deliver(game);
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(0, notifications.size());
    }

    @Test
    public void nothingHappensWithNotificationsOffOrWithoutAGame() throws Exception {
        List<String> events = new ArrayList<>();
        // An anonymous Otto subscriber that records every TurnChangedToUserEvent posted on the app
        // bus.
        Object subscriber = new Object() {
            @Subscribe
            public void on(TurnChangedToUserEvent e) {
                events.add(e.toString());
            }
        };
        MyApplication.getBus().register(subscriber);

        // Notifications are on at this point, but with no game id nothing should be posted.
        deliver(null);
        SettingsSharedPreferences.setNotificationsOn(false);
        // With notifications off, a background push with a game still posts nothing.
        deliver("g-1");
        assertEquals(0, notifications.size());

        AppHost.loginSeen();
        ActivityController<MainActivity> foreground = Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity is resumed now, yet with notifications off no event is expected either, as
        // checked below.
        deliver("g-1");
        SettingsSharedPreferences.setNotificationsOn(true);
        deliver(null);
        assertEquals(Collections.emptyList(), events);
        assertEquals(0, notifications.size());

        // Foreground, notifications on and a game id: this is the only case that posts an event,
        // and it still posts no notification.
        deliver("g-2");
        assertEquals(1, events.size());
        // Pausing the only resumed activity puts the app back in the background, so the next push
        // notifies.
        foreground.pause();
        deliver("g-3");
        assertEquals(1, notifications.size());
    }
}
