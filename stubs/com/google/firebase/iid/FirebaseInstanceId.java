// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID): a random token
// made once and kept for the install in the application's shared preferences
// ("firebase_instance_id", key "token"); in memory only when no application is running yet.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token != null) {
            return token;
        }
        Context app = currentApplication();
        SharedPreferences prefs = app == null ? null
                : app.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
        token = prefs == null ? null : prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            if (prefs != null) {
                prefs.edit().putString("token", token).commit();
            }
        }
        return token;
    }

    // The real SDK gets the application from its own init; this stand-in asks the framework.
    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
