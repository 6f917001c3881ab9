package com.nortavel.game.revealgame;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.BindException;
import java.util.concurrent.Callable;

import gameserver.GameServerStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run under Robolectric: the game server stand-in on loopback at the port
 * the build points the app at, the install's ANDROID_ID, services answering bindService (Robolectric
 * creates none by itself), and waiting on the main looper for answers from other threads.
 */
public final class AppHost {
    private static GameServerStandIn server;

    private AppHost() {
    }

    /** Starts the stand-in once for the whole run. */
    public static synchronized void startServer() throws Exception {
        if (server != null) return;
        server = new GameServerStandIn(Integer.parseInt(MyApplication.port));
        try {
            server.start();
        } catch (BindException alreadyRunning) {
            // started by an earlier sandbox of this run
        }
    }

    public static void setAndroidId(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, id);
    }

    /** The install has seen the login screen (a skip or a sign-in records it), so the launcher shows the menu. */
    public static void loginSeen() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.login_view_show), true).commit();
    }

    /** Creates the service and hands its binder to every bindService for it. */
    public static <S extends Service> S bindable(Class<S> serviceClass) {
        Application app = RuntimeEnvironment.getApplication();
        S service = Robolectric.buildService(serviceClass).create().get();
        Intent intent = new Intent(app, serviceClass);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, serviceClass), service.onBind(intent));
        return service;
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            Thread.sleep(20);
        }
    }
}
