/*
 * Produces the current date or time as strings and rewrites a date string from one pattern to
 * another, returning an empty string when that fails.
 */
package de.i42.notfallapp2.core.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeHelper {

    public static String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);

        // Calendar months start at 0, hence the +1; no zero padding is added, so month index 2 and
        // day 5 give "year-3-5".
        return (year + "-" + (month + 1) + "-" + day);
    }
    public static String getCurrentTime(String format) {
        SimpleDateFormat timeFormat = new SimpleDateFormat(format, Locale.getDefault());
        Date currentTime = new Date();
        return timeFormat.format(currentTime);
    }

    public static String getCurrentTime() {
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date currentTime = new Date();
        return timeFormat.format(currentTime);
    }

    /**
     * Any parse or pattern error is swallowed and the method falls through to the empty string.
     */
    public static String getChangedDateFormat(String oldDate, String oldFormat, String newFormat) {
        try {
            Date old = new SimpleDateFormat(oldFormat).parse(oldDate);
            return  new SimpleDateFormat(newFormat).format(old);
        } catch (Exception e) {}
        return "";
    }
}
