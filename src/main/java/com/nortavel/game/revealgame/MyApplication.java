/*
 * Sets up app-wide services once at startup: crash reporting, analytics, an event bus, ads,
 * activity lifecycle callbacks and a Room database. It then exposes them through static getters
 * that read the single stored instance. The user-service client is built lazily with a token and
 * can be replaced by one built from a fresh or caller-given token. Every static getter depends on
 * onCreate having assigned appInstance first.
 */
package com.nortavel.game.revealgame;

import android.arch.persistence.room.Room;
import android.provider.Settings;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.MobileAds;
import com.nortavel.game.revealgame.database.AppDatabase;
import com.nortavel.game.revealgame.firebase.FirebaseAuthTokenSynchronizer;
import com.nortavel.game.revealgame.helper.MainThreadBus;
import com.nortavel.game.revealgame.web.ServiceGenerator;
import com.nortavel.game.revealgame.web.UserService;
import com.squareup.otto.Bus;

import io.branch.referral.Branch;
import io.fabric.sdk.android.Fabric;

public class MyApplication  extends MultiDexApplication {
    static MyApplication appInstance;
    public static final String apiVersion = "3";
    Bus bus;
    AppDatabase db;
    UserService userService;

    /**
     * A JVM system property overrides the server address; when it is absent, the BuildConfig value
     * is used.
     */
    public static final String ip = System.getProperty("revealgame.ip", BuildConfig.ip);
    public static final String port = System.getProperty("revealgame.port", BuildConfig.port);
    public static MyApplication getInstance() {
        return appInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        // Until this assignment, getInstance() returns null and getBus(), getDB() or
        // getUserService() would throw NullPointerException.
        appInstance = this;
        AppEventsLogger.activateApp(this);
        bus = new MainThreadBus();
        Branch.getAutoInstance(this);
        MobileAds.initialize(this, BuildConfig.add_mob_api_id);
        registerActivityLifecycleCallbacks(new MyLifecycleHandler());
        // Every DAO comes from this one database instance, which getDB() hands out.
        db = Room.databaseBuilder(getApplicationContext(), AppDatabase.class, "kostkidb").build();

    }

    public static Bus getBus(){
        return appInstance.bus;
    }

    /**
     * Returns the platform ANDROID_ID string for this device and user.
     */
    public String getUniqeId(){
        return Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }


    /**
     * Built on first use, then reused until one of the two methods below replaces it.
     */
    public static UserService getUserService(){
        if(getInstance().userService == null)
            refreshUserService();
        return getInstance().userService;
    }
    /**
     * Replaces the shared client with one carrying the given token; callers still holding the
     * previous client keep using the old token.
     */
    public static UserService updateUserServiceAuthToken(String token){
        getInstance().userService = ServiceGenerator.createService(UserService.class,  token);
        return getInstance().userService;
    }

    /**
     * Obtains a token from FirebaseAuthTokenSynchronizer and rebuilds the shared client with it.
     */
    public static UserService refreshUserService(){
        FirebaseAuthTokenSynchronizer authTokenSynchronizer = new FirebaseAuthTokenSynchronizer();
        getInstance().userService = ServiceGenerator.createService(UserService.class,  authTokenSynchronizer.getAuthToken());
        return getInstance().userService;
    }

    public static AppDatabase getDB(){
        return getInstance().db;
    }

    public static int getMaxGameCount(){
        return 100;
    }

    public static String getApiVersion(){
        return apiVersion;
    }
}
