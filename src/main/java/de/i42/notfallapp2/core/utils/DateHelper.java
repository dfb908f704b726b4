/*
 * Turns dates into display text and timestamps, working in the device's default time zone.
 * formatDate and convertDateInLocaleFormat adapt output to the local day and locale, while the
 * convert methods reformat strings between patterns and return an empty string when parsing fails.
 * Timestamps are produced as decimal strings of whole seconds since the epoch.
 */
package de.i42.notfallapp2.core.utils;

import android.content.Context;
import android.text.format.DateUtils;

import de.i42.notfallapp2.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateHelper {

    /**
     * Moves the instant back to local midnight of its day in the default time zone, so two
     * instants can be compared by calendar day rather than by elapsed hours.
     */
    private static long startOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Checks run in a fixed order: today, then yesterday (the instant plus one day lands on
     * today), then 2 to 6 whole days back, else the caller's pattern. A date one day back is
     * caught by the yesterday check before a day count of 1 is reached. Example: a date three days
     * before today gives a midnight difference of 3 × 86,400,000 ms, so daysDifference is 3 and
     * the days-ago text is filled with 3.
     */
    static public String formatDate(Context context, Date date, String format) {
        Date currentDate = new Date();
        long timeDifference = startOfDay(currentDate.getTime()) - startOfDay(date.getTime());
        // Counts calendar days between the two midnights, rounded to absorb daylight saving shifts.
        long daysDifference = Math.round(timeDifference / (double) (1000 * 60 * 60 * 24));
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());

        if (DateUtils.isToday(date.getTime())) {
            return context.getString(R.string.date_today);
        } else if (DateUtils.isToday(date.getTime() + DateUtils.DAY_IN_MILLIS)) {
            return context.getString(R.string.date_yesterday);
        } else if (daysDifference > 0 && daysDifference < 7) {
            return String.format(context.getString(R.string.date_days_ago), daysDifference);
        } else {
            // Future dates give a negative day count and, like dates a week or more back, end here
            // with the caller's pattern.
            return dateFormat.format(date);
        }
    }


    /**
     * Picks a pattern only from the region code; a locale without a region has an empty country,
     * matches no case and gets yyyy-MM-dd.
     */
    private static String getLocaleBasedDatePattern(Locale locale) {
        String country = locale.getCountry().toUpperCase();
        switch (country) {
            // MM/dd/yyyy pattern for e.g. US, FM, MH, PW and PH
            case "US":
            case "FM":
            case "MH":
            case "PW":
            case "PH":
                return "MM/dd/yyyy";
            // dd/MM/yyyy pattern for e.g. GB, AU, BD, IN, ZW, NZ, ZM, NG, TZ, etc.
            case "GB":
            case "AU":
            case "BD":
            case "IN":
            case "ZW":
            case "NZ":
            case "ZM":
            case "NG":
            case "TZ":
            case "KE":
            case "UG":
            case "GH":
            case "PK":
            case "MY":
            case "IE":
            case "ZA":
                return "dd/MM/yyyy";
            // dd.MM.yyyy pattern for e.g. DE, AT, CH, RU and RS
            case "DE":
            case "AT":
            case "CH":
            case "RU":
            case "RS":
            case "TR":
            case "PL":
            case "SK":
            case "CZ":
            case "SI":
            case "HU":
            case "RO":
            case "BG":
            case "BA":
            case "HR":
            case "ME":
            case "UA":
                return "dd.MM.yyyy";
            default:
                // for all other countries use yyyy-MM-dd pattern
                return "yyyy-MM-dd";
        }
    }

    // parse the input date and output it into the own Locale formatted one
    public static String convertDateInLocaleFormat(String inputDateStr, String inputFormat) {
        Locale appLocale = Locale.getDefault();
        TimeZone timeZone = TimeZone.getDefault();

        // Input and output share the default locale and time zone, so the date is reformatted
        // without shifting it to another zone; a parse error yields an empty string.
        SimpleDateFormat sdfInput = new SimpleDateFormat(inputFormat, appLocale);
        sdfInput.setTimeZone(timeZone);

        String outputFormat = getLocaleBasedDatePattern(appLocale);
        SimpleDateFormat sdfOutput = new SimpleDateFormat(outputFormat, appLocale);
        sdfOutput.setTimeZone(timeZone);

        try {
            Date date = sdfInput.parse(inputDateStr);
            String outputDateStr = sdfOutput.format(date);
            return outputDateStr;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String convertDate(String dateString, String inputFormat, String outputFormat) {
        // Both formatters use the default locale, as the constructor without a locale does.
        SimpleDateFormat inputDateFormat = new SimpleDateFormat(inputFormat);
        SimpleDateFormat outputDateFormat = new SimpleDateFormat(outputFormat);

        try {
            Date date = inputDateFormat.parse(dateString);
            String outputDateString = outputDateFormat.format(date);
            return outputDateString;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String convertDate(Date date, String outputFormat) {
        SimpleDateFormat outputDateFormat = new SimpleDateFormat(outputFormat);

        // Any exception from formatting is caught and turns into an empty string.
        try {
            String outputDateString = outputDateFormat.format(date);
            return outputDateString;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Expects year, month and day in that order; splitterString is a regular expression for
     * String.split, so a separator such as a dot has to be passed escaped.
     */
    public static String convertDateToTimeStamp(String date, String splitterString) {
        int year = 0, month = 0, day = 0;

        try {
            int[] elements = new int[3];

            String[] tokens = date.split(splitterString);
            elements[0] = Integer.valueOf(tokens[0]);
            // Calendar months count from 0, so a month token of 3 is stored as 2.
            elements[1] = Integer.valueOf(tokens[1]) - 1;
            elements[2] = Integer.valueOf(tokens[2]);
            // The fields are copied only after all three tokens parse, so any failure, such as a
            // missing token or a non-number, leaves year, month and day all at 0.
            year = elements[0];
            month = elements[1];
            day = elements[2];
        } catch (Exception e) {
            // invalid input keeps the zero values
        }

        // Only year, month and day are set; the hour, minute, second and millisecond of the
        // current time remain, and a lenient Calendar rolls out-of-range values over, for instance
        // day 0 into the last day of the previous month.
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);

        // Integer division drops the milliseconds, giving whole seconds since the epoch.
        return Long.toString(calendar.getTimeInMillis() / 1000);
    }


    /**
     * Whole seconds since the epoch for the current instant, truncated by integer division.
     */
    public static String getTimeStampOfNow() {
        Calendar calendar = Calendar.getInstance();
        Date startDate = calendar.getTime();
        Long timeStampEnd = calendar.getTimeInMillis() / 1000;
        return Long.toString(timeStampEnd);
    }
}
