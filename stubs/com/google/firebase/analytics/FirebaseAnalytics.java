// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics): logs each
// event to the Android log (tag "FirebaseAnalytics") instead of sending it.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", "event " + name + (params != null ? " " + params : ""));
    }
}
