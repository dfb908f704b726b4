/*
 * Room type converters between Date and epoch milliseconds, plus helpers that shift a millisecond
 * value by time zone offsets. Null stays null in both directions. Writing stores getTime
 * unchanged. Reading passes the stored value through convertDateTimeZone, from the device zone to
 * UTC, before building the Date.
 */
package de.i42.notfallapp2.countryinfo.model.converter;

import androidx.room.TypeConverter;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateConverter {
    @TypeConverter
    public static Date fromTimestamp(Long value) {
        if(value == null) {
            return null;
        } else {
            // With the device at UTC+2, a stored 10,000,000 becomes 10,000,000 + 0 - 7,200,000 =
            // 2,800,000.
            Long convertedDate = convertDateTimeZone(value, TimeZone.getDefault().getID(), "UTC");
            return new Date(convertedDate);
        }
    }

    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        if(date == null) {
            return null;
        } else {
            return date.getTime();
        }
    }

    /**
     * Offsets are looked up at the given instant, so the shift follows each zone's daylight-saving
     * rules for that date.
     */
    public static long convertDateTimeZone(final long lngDate, final String fromTimeZone, final String toTimeZone) {
        final TimeZone sourceTimeZone = TimeZone.getTimeZone(toTimeZone);
        Calendar localCalendar = Calendar.getInstance(sourceTimeZone);

        Calendar gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone(fromTimeZone));
        gmtCalendar.setTimeInMillis(lngDate);

        // shift by the difference between the target zone offset and the device zone offset
        localCalendar.setTimeInMillis(gmtCalendar.getTimeInMillis()
                + sourceTimeZone.getOffset(gmtCalendar.getTimeInMillis())
                - TimeZone.getDefault().getOffset(gmtCalendar.getTimeInMillis()));

        return localCalendar.getTimeInMillis();
    }

    /**
     * Adds the device zone's offset at that instant to the value; at UTC+1 a value of 0 becomes
     * 3,600,000.
     */
    public static long convertDateToLocalTimeZone(Long dateTimeInMillis, String dateSourceTimeZone) {
        final TimeZone sourceTimeZone = TimeZone.getTimeZone(TimeZone.getDefault().getID());
        Calendar localCalendar = Calendar.getInstance(sourceTimeZone);

        Calendar gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone(dateSourceTimeZone));
        gmtCalendar.setTimeInMillis(dateTimeInMillis);

        int offset = sourceTimeZone.getOffset(gmtCalendar.getTimeInMillis());
        localCalendar.setTimeInMillis(gmtCalendar.getTimeInMillis() + offset);

        return localCalendar.getTimeInMillis();
    }
}
