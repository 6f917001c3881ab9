// Stand-in for com.facebook.appevents.AppEventsLogger (Facebook SDK): logs the app activation to
// the Android log instead of sending it.
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Application application) {
        Log.i("AppEventsLogger", "activateApp " + application.getPackageName());
    }
}
