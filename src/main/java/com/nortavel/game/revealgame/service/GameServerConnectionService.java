/*
 * Bound service that owns at most one socket connection and relays it over the Otto event bus.
 * Socket messages, opens and closes become events posted on the main looper, and SendMessageEvent
 * from the bus is written to the socket while it is open. Clients bind through LocalBinder, call
 * openConnection to connect or reconnect, and get back the socket hash code carried by that
 * connection's open and close events. close tears the connection down, and onDestroy runs it.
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
import com.nortavel.game.revealgame.events.ConnectionCloseEvent;
import com.nortavel.game.revealgame.events.ConnectionOpenEvent;
import com.nortavel.game.revealgame.events.MessageFromServerEvent;
import com.nortavel.game.revealgame.events.SendMessageEvent;
import com.nortavel.game.revealgame.socketengine.SimpleSocketClientAdapter;
import com.nortavel.game.revealgame.socketengine.SimpleSocketClientListener;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

public class GameServerConnectionService extends Service implements SimpleSocketClientListener {

    private final IBinder mBinder = new LocalBinder();
    SimpleSocketClientAdapter simpleSocketClientAdapter;
    Bus bus;
    private static final String socketName = "chatsocket";
    /**
     * Every bus post goes through this main-thread handler, so subscribers receive events on the
     * main thread whichever thread ran the socket callback.
     */
    private final Handler mainLoopHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        bus = MyApplication.getBus();
        // Registration lasts for the service's lifetime so answerToServer receives
        // SendMessageEvent; onDestroy unregisters.
        bus.register(this);
    }

    @Override
    public void onMessage(final String message) {
        buspost(new MessageFromServerEvent(message));
    }

    @Override
    public void onOpen() {
        // The hash code lets subscribers tell which connection opened, since each openConnection
        // call replaces the adapter.
        buspost(new ConnectionOpenEvent(simpleSocketClientAdapter.getSocketHashCode()));

    }

    @Override
    public void onClose(){
        buspost(new ConnectionCloseEvent(simpleSocketClientAdapter.getSocketHashCode()));

    }

    public class LocalBinder extends Binder {
        public GameServerConnectionService getService() {
            return GameServerConnectionService.this;
        }
    }

    @Subscribe
    public void answerToServer(SendMessageEvent sendMessageEvent) {
       // A message sent while the socket is not open is dropped, not queued.
       if(simpleSocketClientAdapter.isOpen()) {
           simpleSocketClientAdapter.sendMessage(sendMessageEvent.getMessage());
       }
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

    public int openConnection() {
        // Any earlier socket is shut first, so only one connection is live at a time.
        close();
        simpleSocketClientAdapter = new SimpleSocketClientAdapter(socketName, this);
        simpleSocketClientAdapter.connectWebSocket();
        Log.i("GameServerConnection", "service connect");
        // Callers can compare this value with the hash code in later ConnectionOpenEvent and
        // ConnectionCloseEvent objects.
        return simpleSocketClientAdapter.getSocketHashCode();
    }

    public void close() {
        Log.i("GameServerConnection", "service destory");
        // Does nothing when there is no socket. A socket still connecting is closed too. The
        // listener is removed before closing, and for an open socket the close event is posted
        // here rather than through onClose.
        if(simpleSocketClientAdapter != null) {
            simpleSocketClientAdapter.removeListener();
            if (simpleSocketClientAdapter.isOpen())
                buspost(new ConnectionCloseEvent(simpleSocketClientAdapter.getSocketHashCode()));
            simpleSocketClientAdapter.close();
        }
    }

    @Override
    public void onDestroy() {
        // The socket is closed while the service is still registered on the bus; the close event
        // is only queued on the handler and runs later.
        close();
        super.onDestroy();
        bus.unregister(this);
    }
}
