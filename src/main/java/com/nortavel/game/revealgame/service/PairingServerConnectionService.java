/*
 * Service that opens a pairing socket as soon as it is created and relays its traffic over the
 * Otto bus. Socket messages, opens and closes become Pairing* events posted on the main looper,
 * and PairingSendMessageEvent from the bus is written to the socket. The connection lives as long
 * as the service instance: onCreate connects once, however many clients bind, and onDestroy closes
 * it.
 */
package com.nortavel.game.revealgame.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.nortavel.game.revealgame.MyApplication;
import com.nortavel.game.revealgame.events.PairingConnectionCloseEvent;
import com.nortavel.game.revealgame.events.PairingConnectionOpenEvent;
import com.nortavel.game.revealgame.events.PairingMessageFromServerEvent;
import com.nortavel.game.revealgame.events.PairingSendMessageEvent;
import com.nortavel.game.revealgame.socketengine.SimpleSocketClientAdapter;
import com.nortavel.game.revealgame.socketengine.SimpleSocketClientListener;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

public class PairingServerConnectionService extends Service implements SimpleSocketClientListener {

    private final IBinder mBinder = new LocalBinder();
    SimpleSocketClientAdapter simpleSocketClientAdapter;
    Bus bus;
    private static final String socketName = "pairsocket";
    /**
     * Bus posts go through this main-thread handler, so subscribers receive events on the main
     * thread whichever thread ran the socket callback.
     */
    private final Handler mainLoopHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();

        bus = MyApplication.getBus();
        bus.register(this);
        simpleSocketClientAdapter = new SimpleSocketClientAdapter(socketName, this);
        simpleSocketClientAdapter.connectWebSocket();
        Log.i("PairServerConnectio", "service connect");
    }

    @Override
    public void onMessage(final String message) {
        buspost(new PairingMessageFromServerEvent(message));
    }

    @Override
    public void onOpen() {
        // Open and close events carry no socket id, since each instance holds exactly one socket.
        buspost(new PairingConnectionOpenEvent());

    }

    @Override
    public void onClose(){
        buspost(new PairingConnectionCloseEvent());

    }

    public class LocalBinder extends Binder {
        public PairingServerConnectionService getService() {
            return PairingServerConnectionService.this;
        }
    }

    @Subscribe
    public void answerToServer(PairingSendMessageEvent sendMessageEvent) {
        // PairingService sends its first message only after PairingConnectionOpenEvent arrives, so
        // in that flow the socket is already open.
        simpleSocketClientAdapter.sendMessage(sendMessageEvent.getMessage());
    }

    private void buspost(final Object event) {
        mainLoopHandler.post(new Runnable() {
            @Override
            public void run() {
                bus.post(event);
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {

        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Log.i("GameServerConnectio", "service destory");
        // The socket is closed before unregistering; any close event from it is posted on the
        // handler and reaches the bus later.
        simpleSocketClientAdapter.close();
        super.onDestroy();
        bus.unregister(this);
    }
}
