package com.calmerex.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class StringUtils {

    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * Money with two decimals, e.g. 15.0 gives "15.00".
     */
    public static String parseDouble(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * Frame k covers (6 + 2k):00 to (8 + 2k):00, e.g. frame 0 gives "06:00-08:00" and frame 8
     * gives "22:00-24:00". Any other value gives "".
     */
    public static String timeFrameDetailsForInteger(int timeFrame) {
        if (timeFrame < 0 || timeFrame > 8) {
            return "";
        }
        return String.format(Locale.US, "%02d:00-%02d:00", 6 + 2 * timeFrame, 8 + 2 * timeFrame);
    }

    /**
     * The date as "yyyy-MM-dd".
     */
    public static String stringFromDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /**
     * Reads a "yyyy-MM-dd" date; null when it does not parse.
     */
    public static Date dateFormString(String dateString) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(dateString);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The day tab title, e.g. "12月17日".
     */
    public static String timeInfoFromDate(Date date) {
        return new SimpleDateFormat("M月d日", Locale.CHINA).format(date);
    }

    /**
     * That many random letters and digits.
     */
    public static String randomString(int length) {
        Random random = new Random();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
        }
        return builder.toString();
    }
}
