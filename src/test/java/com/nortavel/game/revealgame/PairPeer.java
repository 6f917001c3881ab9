package com.nortavel.game.revealgame;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nortavel.game.revealgame.model.User;
import com.nortavel.game.revealgame.web.ServiceGenerator;
import com.nortavel.game.revealgame.web.UserService;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.URI;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * A second player on the pair socket (a plain websocket client registered with its own token),
 * and the host's part for a bound service: created when a screen binds it, as Android does.
 */
public class PairPeer extends WebSocketClient {
    public final User user;
    private final LinkedBlockingQueue<JsonObject> bodies = new LinkedBlockingQueue<>();
    private volatile String players;

    public PairPeer(String token) throws Exception {
        super(new URI("ws://" + MyApplication.ip + ":" + MyApplication.port + "/pairsocket"));
        user = register(token);
        connectBlocking();
        send("{\"body\":{\"token\":\"" + token + "\"}}");
        long end = System.currentTimeMillis() + 10000;
        while (players == null && System.currentTimeMillis() < end) Thread.sleep(10);
    }

    /** Whether the last player list this peer got holds the user. */
    public boolean lists(String userId) {
        return players != null && players.contains("\"id\":\"" + userId + "\"");
    }

    public static User register(String token) throws Exception {
        return ServiceGenerator.createService(UserService.class, token).register(token).execute().body();
    }

    /** The next message whose body holds key (earlier ones are dropped). */
    public JsonObject next(String key) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            JsonObject body = bodies.poll(100, TimeUnit.MILLISECONDS);
            if (body != null && body.has(key)) return body;
        }
        throw new AssertionError("no " + key + " from the server");
    }

    public void command(String key, String value) {
        send("{\"body\":{\"" + key + "\":\"" + value + "\"}}");
    }

    /** Hands the service's binder to bindService; the test creates the service once it is bound. */
    public static <S extends Service> ServiceController<S> bindLater(Class<S> serviceClass) {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<S> controller = Robolectric.buildService(serviceClass);
        Intent intent = new Intent(app, serviceClass);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, serviceClass), controller.get().onBind(intent));
        return controller;
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onMessage(String message) {
        JsonObject body = new JsonParser().parse(message).getAsJsonObject().getAsJsonObject("body");
        if (body.has("players_data")) players = body.toString();
        else bodies.add(body);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception ex) {
    }
}
