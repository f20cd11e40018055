package com.valtenor.sdk;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date utils
 */
final class DateUtils {
    private static Locale locale = Locale.getDefault();
    private static TimeZone utcZone = TimeZone.getTimeZone("UTC");

    // Return the time zone offset of a UTC calendar
    public static String getUtcOffset() {
        Calendar calendar = Calendar.getInstance(utcZone, locale);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("Z", locale);
        // The calendar is in UTC, so the offset is always "+0000".
        return simpleDateFormat.format(calendar.getTime());
    }

    // Return date for the first day of previous month
    public static Date getPreviousMonthStart() {
        Calendar calendar = Calendar.getInstance(utcZone, locale);
        // Setting day 1 before subtracting a month avoids rollover from days like the 31st. The
        // time of day stays as now, in UTC.
        calendar.set(Calendar.DATE, 1);
        calendar.add(Calendar.MONTH, -1);

        return calendar.getTime();
    }
}
