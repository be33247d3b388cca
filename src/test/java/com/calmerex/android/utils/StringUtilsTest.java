/*
 * Checks StringUtils' frame-index text and its conversions between a Date, a day string such as
 * 2015-12-07 and a month-day label.
 */
package com.calmerex.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

public class StringUtilsTest {

    @Test
    public void frameTextCoversNineTwoHourFrames() {
        // Frame 0 starts at 06:00 and each index adds two hours, so 8 ends at 24:00; indexes
        // outside 0 to 8 give an empty string.
        assertEquals("06:00-08:00", StringUtils.timeFrameDetailsForInteger(0));
        assertEquals("12:00-14:00", StringUtils.timeFrameDetailsForInteger(3));
        assertEquals("22:00-24:00", StringUtils.timeFrameDetailsForInteger(8));
        assertEquals("", StringUtils.timeFrameDetailsForInteger(9));
        assertEquals("", StringUtils.timeFrameDetailsForInteger(-1));
    }

    @Test
    public void dateRoundTrip() {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the time fields, so the Date is local midnight and can equal the one
        // parsed from the day string.
        c.clear();
        c.set(2015, Calendar.DECEMBER, 7);
        Date date = c.getTime();
        assertEquals("2015-12-07", StringUtils.stringFromDate(date));
        assertEquals(date, StringUtils.dateFormString("2015-12-07"));
        assertEquals("12月7日", StringUtils.timeInfoFromDate(date));
        // Text that isn't a day string gives null rather than throwing.
        assertNull(StringUtils.dateFormString("明天"));
    }
}
