/*
 * Adds the zone's current offset, daylight saving included, before dividing by a day's
 * milliseconds, so the number changes at local midnight rather than at UTC midnight.
 */
package util;

import android.app.Application;

import java.util.TimeZone;

/**
 * Day numbers counted in the device's time zone: days since 1970-01-01, so that two dates give
 * the days between them.
 */
public class DayUtil {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    public static int currentDay(Application application) {
        long now = System.currentTimeMillis();
        return (int) ((now + TimeZone.getDefault().getOffset(now)) / DAY_MS);
    }
}
