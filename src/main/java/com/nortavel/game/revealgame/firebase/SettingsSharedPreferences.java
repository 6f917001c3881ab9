/*
 * Static getters and setters for three on/off user settings (notifications, music and sound),
 * stored through SharedPreferencesWrap. Their keys come from string resources. The keys are
 * resolved once, when the class is first loaded, so MyApplication's instance must exist before any
 * method here is first used.
 */
package com.nortavel.game.revealgame.firebase;

import com.nortavel.game.revealgame.MyApplication;
import com.nortavel.game.revealgame.R;
import com.nortavel.game.revealgame.util.SharedPreferencesWrap;

public class SettingsSharedPreferences {
    private static final String NOTIF_ON = MyApplication.getInstance().getString(R.string.notifications_on);
    private static final String MUSIC_ON = MyApplication.getInstance().getString(R.string.music_on);
    private static final String SOUND_ON = MyApplication.getInstance().getString(R.string.sound_on);

    public static void setNotificationsOn(Boolean turnOn) {
        setSettingValue(NOTIF_ON, turnOn);
    }

    public static Boolean isNotificationsOn() {
        return isSettingOn(NOTIF_ON);
    }

    public static void setSettingsMusicOn(Boolean turnOn) {
        setSettingValue(MUSIC_ON, turnOn);
    }

    public static Boolean isSettingsMusicOn() {
        return isSettingOn(MUSIC_ON);
    }

    public static void setSettingsSoundOn(Boolean turnOn) {
        setSettingValue(SOUND_ON, turnOn);
    }

    public static Boolean isSettingsSoundOn() {
        return isSettingOn(SOUND_ON);
    }

    /**
     * The value of a key that was never set depends on SharedPreferencesWrap.isPrefOn.
     */
    private static Boolean isSettingOn(String key) {
        return SharedPreferencesWrap.isPrefOn(key);
    }

    private static void setSettingValue(String key, Boolean value) {
        SharedPreferencesWrap.setPrefValue(key, value);
    }

}
