/*
 * Stores on/off flags for the tooltip tours through SharedPreferencesWrap. Each flag has a setter
 * and a getter that pass a fixed key to the shared helpers. The keys are string resources read
 * once when the class loads, through MyApplication.getInstance(), so the application instance must
 * exist before this class is first used.
 */
package com.nortavel.game.revealgame.view.tooltips;

import com.nortavel.game.revealgame.MyApplication;
import com.nortavel.game.revealgame.R;
import com.nortavel.game.revealgame.util.SharedPreferencesWrap;

public class TooltipsSharedPreferences {
    private static final String TOOLTIP_DASH_FIRST = MyApplication.getInstance().getString(R.string.tooltip_dash_first);
    private static final String TOOLTIP_DASH_AFTERTUTORIAL_START = MyApplication.getInstance().getString(R.string.tooltip_dash_aftertutorial_start);
    private static final String TOOLTIP_SOC_FIRST = MyApplication.getInstance().getString(R.string.tooltip_soc_first);

    public static void setTooltipDashFirst(Boolean turnOn) {
        setSettingValue(TOOLTIP_DASH_FIRST, turnOn);
    }

    public static Boolean isTooltipDashFirst() {
        return isSettingOn(TOOLTIP_DASH_FIRST);
    }

    public static void setTooltipDashAftertutorialStart(Boolean turnOn) {
        setSettingValue(TOOLTIP_DASH_AFTERTUTORIAL_START, turnOn);
    }

    public static Boolean isTooltipDashAftertutorialStart() {
        return isSettingOn(TOOLTIP_DASH_AFTERTUTORIAL_START);
    }

    public static void setTooltipSocFirst(Boolean turnOn) {
        setSettingValue(TOOLTIP_SOC_FIRST, turnOn);
    }

    public static Boolean isTooltipSocFirst() {
        return isSettingOn(TOOLTIP_SOC_FIRST);
    }


    /**
     * All the setters and getters go through these two helpers, so the SharedPreferencesWrap calls
     * stay in one place.
     */
    private static Boolean isSettingOn(String key) {
        return SharedPreferencesWrap.isPrefOn(key);
    }

    private static void setSettingValue(String key, Boolean value) {
        SharedPreferencesWrap.setPrefValue(key, value);
    }

}
