package com.nortavel.game.revealgame.socketengine;

import android.util.Log;

import com.google.gson.Gson;
import com.nortavel.game.revealgame.MyApplication;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

public class SimpleSocketClientAdapter {

    SimpleSocketClientListener simpleSocketClientListener;

    WebSocketClient mWebSocketClient;

    String socketName;
    private boolean isOpen;

    public SimpleSocketClientAdapter(String socketName, SimpleSocketClientListener simpleSocketClientListener) {
        this.simpleSocketClientListener = simpleSocketClientListener;
        this.socketName = socketName;
    }

    public void connectWebSocket() {
        URI uri;
        String serverIP = MyApplication.ip;
        String serverPort = MyApplication.port;
        try {
            // The socket name becomes the URI path; if the URI cannot be built, the method returns
            // and the client field keeps its earlier value, which is null on a first call.
            uri = new URI("ws://" + serverIP + ":" + serverPort + "/" + socketName);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return;
        }
        // Each call replaces mWebSocketClient with a new client, so getSocketHashCode changes
        // after every connect.
        mWebSocketClient = new WebSocketClient(uri) {
            Gson gson = new Gson();

            @Override
            public void onOpen(ServerHandshake serverHandshake) {
                Log.i("Websocket", "Opened");
                // The flag is set before the listener runs, so the listener already sees isOpen
                // true.
                isOpen = true;
                simpleSocketClientListener.onOpen();
            }

            @Override
            public void onMessage(String message) {
                simpleSocketClientListener.onMessage(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                Log.i("Websocket", "Closed " + reason);
                simpleSocketClientListener.onClose();
                // The flag is cleared only after the listener returns, so a listener checking
                // isOpen inside onClose still sees true.
                isOpen = false;
            }

            @Override
            public void onError(Exception e) {
                // Errors are only logged and the listener is not told.
                Log.i("Websocket", "Error " + e.getMessage());
            }

            @Override
            public void onWebsocketPing(WebSocket conn, Framedata f) {
                // Calling super keeps the library's default ping handling, which answers with a
                // pong.
                super.onWebsocketPing(conn, f);

                DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                Log.i("Websocket", "ping " + df.format(new Date(System.currentTimeMillis())));
            }
        };
        Log.i("Websocket", "try connect");
        // connect returns before the handshake finishes, so isOpen stays false until onOpen fires.
        mWebSocketClient.connect();
        Log.i("Websocket", "end try");
    }

    public void sendMessage(String message) {
        // A message sent while the connection is not open is dropped without notice.
        if (mWebSocketClient.getConnection().isOpen()) {
            mWebSocketClient.send(message);
        }
    }

    public void close() {
        mWebSocketClient.close();
        // The flag is cleared at once rather than waiting for the onClose callback.
        isOpen = false;
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * @return hash of web socket client, or 0 if there is none.
     */
    public int getSocketHashCode() {
        return mWebSocketClient != null ? mWebSocketClient.hashCode() : 0;
    }

    public void removeListener() {
        simpleSocketClientListener = new EmptySocketListener();
    }

    class EmptySocketListener implements SimpleSocketClientListener {


        @Override
        public void onMessage(String message) {

        }

        @Override
        public void onOpen() {

        }

        @Override
        public void onClose() {

        }
    }
}
