/*
 * Handles incoming Firebase Cloud Messaging messages and announces a turn in a game. It acts only
 * when the notifications setting is on and the data payload has an extragameid key. In the
 * foreground, the game id is posted on the app's event bus as a TurnChangedToUserEvent. In the
 * background, a system notification opens GameBoardActivity for that game. A notification payload
 * is only logged.
 */
package com.nortavel.game.revealgame.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.nortavel.game.revealgame.MyApplication;
import com.nortavel.game.revealgame.MyLifecycleHandler;
import com.nortavel.game.revealgame.R;
import com.nortavel.game.revealgame.events.TurnChangedToUserEvent;
import com.nortavel.game.revealgame.view.GameBoardActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    public MyFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // This is read before the settings check only for logging, and it is null when the key is
        // absent.
        String gameId = remoteMessage.getData().get("extragameid");
        Log.d(TAG, "extragameid: " + gameId);

        // Check if message contains a data payload.
        if (SettingsSharedPreferences.isNotificationsOn()) {
            if (remoteMessage.getData().containsKey("extragameid")) {
                // In the foreground the event goes to listeners on the bus instead of raising a
                // system notification.
                if (MyLifecycleHandler.isApplicationInForeground()) {
                    MyApplication.getBus().post(new TurnChangedToUserEvent(gameId));
                } else {
                    sendNotificationGameId(gameId);
                }
            }
        }


        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Builds an auto-cancelling notification on the channel named by
     * R.string.notification_channel, with the default notification sound. The vibrate array
     * alternates off and on durations in milliseconds.
     */
    private void sendNotificationGameId(String gameId) {
        PendingIntent pendingIntent = GameBoardActivity.getPendingIntent(this, gameId);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, getResources().getString(R.string.notification_channel))
                        .setSmallIcon(R.drawable.ic_stat_name)
                        .setContentTitle("Kostki")
                        .setContentText("Your turn")
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setVibrate(new long[]{80, 80, 160, 80, 80})
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Because NOTIFICATION_ID is fixed, each new turn notification replaces the previous one,
        // even when it is for a different game.
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }
    public static final int NOTIFICATION_ID = 43734164;
}
