/*
 * Reads and writes boolean flags in the application's default shared preferences.
 */
package com.nortavel.game.revealgame.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.nortavel.game.revealgame.MyApplication;

public class SharedPreferencesWrap {

    public static Boolean isPrefOn(String key) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
        // A missing key reads as true, so a flag counts as on until it is set to false.
        return sharedPref.getBoolean(key, true);
    }

    public static void setPrefValue(String key, Boolean value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously, so the value is stored before the method returns.
        editor.commit();
    }
}
