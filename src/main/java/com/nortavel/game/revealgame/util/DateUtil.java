package com.nortavel.game.revealgame.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateUtil {

    /**
     * Whole calendar days from one date to the other in the default time zone: 0 on the same day,
     * negative when to lies on an earlier day.
     */
    public static long getDaysDiff(Date from, Date to) {
        return TimeUnit.MILLISECONDS.toDays(startOfDayUtc(to) - startOfDayUtc(from));
    }

    // The local calendar date counted as midnight UTC, so a daylight saving change gives no
    // short day.
    private static long startOfDayUtc(Date date) {
        Calendar local = Calendar.getInstance();
        local.setTime(date);
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
        return utc.getTimeInMillis();
    }
}
