/*
 * Started service that runs one pairing attempt in the background and reports its outcome through
 * notifications. On start it binds PairingServerConnectionService, which opens the pairing socket,
 * shows an ongoing waiting notification with a Stop action, and posts ServicePairingStartEvent.
 * Once the socket opens it sends the auth token; server messages go to SocketResponseProcessing,
 * whose rules raise either a match notification that opens GameBoardActivity or a "Sorry!"
 * notification. A socket close or the Stop action stops the service, and onDestroy unbinds,
 * cancels the waiting notification and posts ServicePairingStopEvent.
 */
package com.nortavel.game.revealgame.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.JsonObject;
import com.nortavel.game.revealgame.MyApplication;
import com.nortavel.game.revealgame.R;
import com.nortavel.game.revealgame.events.PairingConnectionCloseEvent;
import com.nortavel.game.revealgame.events.PairingConnectionOpenEvent;
import com.nortavel.game.revealgame.events.PairingMessageFromServerEvent;
import com.nortavel.game.revealgame.events.PairingSendMessageEvent;
import com.nortavel.game.revealgame.events.ServicePairingStartEvent;
import com.nortavel.game.revealgame.events.ServicePairingStopEvent;
import com.nortavel.game.revealgame.firebase.FirebaseAuthTokenSynchronizer;
import com.nortavel.game.revealgame.view.GameBoardActivity;
import com.nortavel.game.revealgame.web.socket.Rule;
import com.nortavel.game.revealgame.web.socket.RulePairingEndInfo;
import com.nortavel.game.revealgame.web.socket.RulePairingMatch;
import com.nortavel.game.revealgame.web.socket.SocketResponseProcessing;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class PairingService extends Service {
    private static final String TAG = "PairingService_bg";
    Bus bus;
    PairingServerConnectionService mService;
    boolean mBound = false;
    SocketResponseProcessing socketResponseProcessing;
    /**
     * The waiting notification uses NOTIFICATION_PAIRING and is cancelled on destroy; the match
     * and no-pair results share NOTIFICATION_NEW_PAIR, so a later one replaces an earlier one, and
     * both outlive the service.
     */
    public static final int NOTIFICATION_PAIRING = 2;
    public static final int NOTIFICATION_NEW_PAIR = 3;
    public static final String ACTION_STOP_SERVICE = "action_stop_service";
    NotificationManager nMgr;
    /**
     * Set to true when the server sends an end-info message.
     */
    boolean closingMessage = false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding gives clients no binder; the service is driven only by start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bus = MyApplication.getBus();
        // Rules are built once per service instance, and every incoming server message is handed
        // to this processor along with them.
        socketResponseProcessing = new SocketResponseProcessing(new SocketResponseListenerFactory().getRules());
        nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Registration lets the Pairing* events posted by the connection service reach this
        // service; onDestroy unregisters.
        bus.register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The base class's start mode is returned on every path.
        int ret = super.onStartCommand(intent, flags, startId);
        // A sticky restart after the process died delivers a null intent.
        String action = intent != null ? intent.getAction() : null;
        if(ACTION_STOP_SERVICE.equals(action)) {
            Log.d(TAG, "called to cancel service");
            // stopSelf with no start id ends the service whatever its start count, which leads to
            // onDestroy and its cleanup.
            stopSelf();
            return ret;
        }
        // Binding, the waiting notification and ServicePairingStartEvent happen only while
        // unbound. mBound turns true as soon as the bind is asked for, so onDestroy releases it
        // even before onServiceConnected runs.
        if (!mBound) {
            Intent intentConnection = new Intent(this, PairingServerConnectionService.class);
            mBound = bindService(intentConnection, mConnection, Context.BIND_AUTO_CREATE);
            buildNotificationWaiting();
            MyApplication.getBus().post(new ServicePairingStartEvent());
        }
        return ret;
    }

    /**
     * Gives this service the bound connection instance and keeps mBound in step with the
     * connection state.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            PairingServerConnectionService.LocalBinder binder = (PairingServerConnectionService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mBound = false;
        }
    };

    @Override
    public void onDestroy() {
        // Unbinding lets the connection service be destroyed once no other client holds it, and
        // its onDestroy closes the pairing socket.
        super.onDestroy();
        if (mBound) {
            unbindService(mConnection);
        }
        bus.unregister(this);
        nMgr.cancel(NOTIFICATION_PAIRING);
        // Posted last, after the binding, bus registration and waiting notification are released.
        MyApplication.getBus().post(new ServicePairingStopEvent());
    }

    @Subscribe
    public void onConnectionOpen(PairingConnectionOpenEvent socketOpen) {
        // connectPairing runs once for each socket open, so the token is sent only after the
        // socket is ready.
        connectPairing();
    }

    @Subscribe
    public void    onMessage(PairingMessageFromServerEvent messageFromServerEvent) {
        String message = messageFromServerEvent.getMessage();
        socketResponseProcessing.onMessage(message);
    }

    @Subscribe
    public void onConnectionClose(PairingConnectionCloseEvent socketClose) {
        // Both branches stop the service: any socket close ends the pairing attempt, whether or
        // not an end-info message came first.
        if(closingMessage) {

            stopSelf();
        }
        else {

           stopSelf();
        }
    }

    private void connectPairing() {
        // Builds {"body":{"token":...}} with the token from FirebaseAuthTokenSynchronizer and
        // sends it through the bus to the connection service's answerToServer.
        JsonObject jo  = new JsonObject();
        JsonObject command = new JsonObject();
        command.addProperty("token", new FirebaseAuthTokenSynchronizer().getAuthToken());
        jo.add("body", command);
        bus.post(new PairingSendMessageEvent(jo.toString()));
    }

    void prepareGameInfo(String game_id){
        buildNotificationGame(game_id);
    }

    void prepareEndInfo(String message) {
        buildNotificationNoPair(message);
    }

    /**
     * Builds the two rules, one whose listener gets a game id on a match and one whose listener
     * gets an end-info message; the listeners are inner classes so they can call the service's
     * methods and set closingMessage.
     */
    class SocketResponseListenerFactory {
        public List<Rule> getRules() {
            List<Rule> result = new ArrayList<Rule>();
            result.add(new RulePairingMatch(new PlayerMatchListener()));
            result.add(new RulePairingEndInfo(new EndInfoListener()));

            return result;
        }

        class PlayerMatchListener implements RulePairingMatch.Listener {
            @Override
            public void action(String game_id) {
                prepareGameInfo(game_id);
                Log.d(TAG, game_id);
            }
        }
        class EndInfoListener implements RulePairingEndInfo.Listener {
            @Override
            public void action(String message) {
                // Records that the server sent an end-info message before the socket closed.
                closingMessage = true;
                prepareEndInfo(message);
                Log.d(TAG, message);
            }
        }
    }

    private void buildNotificationWaiting() {
        Intent stopSelf = new Intent(this, PairingService.class);
        stopSelf.setAction(ACTION_STOP_SERVICE);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same request code and
        // intent, so only the newest Stop action works.
        PendingIntent pStopSelf = PendingIntent.getService(this, 0, stopSelf, PendingIntent.FLAG_CANCEL_CURRENT);
        // An indeterminate progress bar and no auto-cancel keep this notification up until
        // onDestroy cancels it; its Stop action delivers ACTION_STOP_SERVICE to onStartCommand.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_stat_name)
                        .setContentTitle("Waiting for pair")
                        .setProgress(0, 0, true)
                        .addAction(R.drawable.ic_close_white_24dp, getString(R.string.stop),
                        pStopSelf)
                        .setAutoCancel(false);
        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotifyMgr.notify(NOTIFICATION_PAIRING, mBuilder.build());
    }

    private void buildNotificationGame(String game_id) {
        // Tapping opens GameBoardActivity for this game id, and auto-cancel then removes the
        // notification; the waiting notification stays until the service is destroyed.
        PendingIntent pendingIntent = GameBoardActivity.getPendingIntent(this, game_id);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_stat_name)
                        .setContentTitle("Congratulation you have a pair!")
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);

        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotifyMgr.notify(NOTIFICATION_NEW_PAIR, mBuilder.build());
    }

    private void buildNotificationNoPair(String message) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_stat_name)
                        .setContentTitle("Sorry!")
                        .setContentText(message)
                        .setAutoCancel(true);

        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Uses the same id as the match notification, so it replaces one already shown.
        mNotifyMgr.notify(NOTIFICATION_NEW_PAIR, mBuilder.build());
    }
}
