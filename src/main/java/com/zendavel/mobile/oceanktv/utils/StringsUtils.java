/*
 * Formats a millisecond count as "h:mm:ss" or "m:ss" clock text, or as compact text like
 * "1h02min", "2min" or "5s". Both public methods go through the same helper.
 */
package com.zendavel.mobile.oceanktv.utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class StringsUtils {
    public static String millisToString(long millis) {
        return millisToString(millis, false);
    }

    public static String millisToText(long millis) {
        return millisToString(millis, true);
    }

    /**
     * Example: 3,725,000 ms becomes 3725 s, so sec = 5, min = 2 and hours = 1. The clock form is
     * "1:02:05" and the text form is "1h02min". Input of -90,000 gives "-1:30".
     */
    static String millisToString(long millis, boolean text) {
        boolean negative = millis < 0;
        millis = Math.abs(millis);

        // Integer division drops any sub-second part.
        millis /= 1000;
        int sec = (int) (millis % 60);
        millis /= 60;
        int min = (int) (millis % 60);
        millis /= 60;
        int hours = (int) millis;

        String time;
        // Locale.US with the "00" pattern keeps two ASCII digits whatever the device locale.
        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        format.applyPattern("00");
        if (text) {
            // After the divisions millis equals hours, so this tests for at least one hour.
            if (millis > 0) {
                time = (negative ? "-" : "") + hours + "h" + format.format(min) + "min";
            } else if (min > 0) {
                time = (negative ? "-" : "") + min + "min";
            } else {
                time = (negative ? "-" : "") + sec + "s";
            }
        }
        else {
            if (millis > 0)
                time = (negative ? "-" : "") + hours + ":" + format.format(min) + ":" + format.format(sec);
            else
                time = (negative ? "-" : "") + min + ":" + format.format(sec);
        }
        return time;
    }
}
