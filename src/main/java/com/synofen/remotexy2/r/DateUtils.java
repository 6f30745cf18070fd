package com.synofen.remotexy2.r;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    // Fixed decimals with a dot: formatNumber(2.5, 2) gives "2.50".
    public static String formatNumber(double value, int decimals) {
        return String.format(Locale.US, "%." + decimals + "f", value);
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Reads yyyy-MM-dd. Text in another form gives the epoch, a date long past.
     */
    public static Date parseDate(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(text);
        } catch (ParseException e) {
            return new Date(0);
        }
    }
}
