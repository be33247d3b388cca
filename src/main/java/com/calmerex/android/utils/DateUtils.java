/*
 * Builds a Calendar for today at the given hour and minute, with seconds and milliseconds zeroed
 * so times compare cleanly.
 */
package com.calmerex.android.utils;

import java.util.Calendar;

public class DateUtils {
    public static Calendar getComparedTime(int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }
}
