/*
 * Date helpers. They provide shared SimpleDateFormat instances, a fast ISO-8601 parser that works
 * by character position, and a relative "time ago" label. The formatting methods are synchronized
 * because SimpleDateFormat is not thread-safe.
 */
package com.session.core.utils;

import android.text.format.DateUtils;

import com.garraria.ScreenUtils;
import com.garraria.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class DateFormats {

    public static final String TimeFormat = "yyyy-MM-dd'T'HH:mm:ssZ";
    /**
     * Only this pattern pins Locale.ENGLISH. The other formats use the default locale.
     */
    public static final SimpleDateFormat Time = new SimpleDateFormat(TimeFormat, Locale.ENGLISH);
    public static final SimpleDateFormat Year_Month_Day = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat DayMonth = new SimpleDateFormat("d MMMM");
    public static final SimpleDateFormat ShortMonthYear = new SimpleDateFormat("/MM/yy");
    public static final SimpleDateFormat HourMinute = new SimpleDateFormat("HH:mm");
    public static final SimpleDateFormat DayMonthYearTime = new SimpleDateFormat("dd.MM.yyyy HH:mm");
    public static final SimpleDateFormat tYearMonthDay = new SimpleDateFormat("'t'yy_MM_dd");
    static int flags = DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE;

    /**
     * Creates a new formatter on each call, so any pattern string can be used.
     */
    public synchronized static String dateToString(@NotNull Date date, String format){
        return new SimpleDateFormat(format).format(date);
    }

    public synchronized static String formatTime(Date time) {
        return Time.format(time);
    }

    /**
     * A null date gives an empty string instead of an exception.
     */
    public synchronized static String getDateTimeStr(Date date) {
        if (date != null)
            return DayMonthYearTime.format(date);
        return "";
    }

    // Parses an ISO timestamp by position, shifting it by its zone and by the given offset in milliseconds.
    public static Date getFastDateFromISO(String date, int offset) {
        // hour and minute hold the zone shift plus the offset. They are added to the parsed clock
        // fields.
        int hour, minute;
        hour = minute = 0;
        // Anything beyond 19 characters counts as a zone suffix. A 25-character value means
        // "+hh:mm", and otherwise "+hhmm" is assumed.
        if (date.length() > 19) {
            hour = Integer.parseInt(date.substring(20, 22));
            if (date.length() == 25) {
                minute = Integer.parseInt(date.substring(23, 25));
            } else {
                minute = Integer.parseInt(date.substring(22, 24));
            }
            // A "+" zone is subtracted to get zone-free time. For example,
            // "2020-01-02T10:00:00+03:00" gives hour -3, so the clock hour becomes 7.
            if (date.substring(19, 20).equals("+")) hour = -hour;
            if (date.substring(19, 20).equals("+")) minute = -minute;
        }
        // The offset is split into whole hours and leftover minutes. For example, 5400000 ms adds
        // 1 hour and 30 minutes.
        hour += offset / (60 * 60 * 1000);
        minute += (offset / (60 * 1000)) % 60;
        // The deprecated Date constructor reads the fields in the default time zone. It rolls
        // out-of-range hours or minutes over into neighbouring days.
        return new Date(
                Integer.parseInt(date.substring(0, 4)) - 1900,
                Integer.parseInt(date.substring(5, 7)) - 1,
                Integer.parseInt(date.substring(8, 10)),
                Integer.parseInt(date.substring(11, 13)) + hour,
                Integer.parseInt(date.substring(14, 16)) + minute,
                Integer.parseInt(date.substring(17, 19)));
    }


    public static String getRelativeDate(Date date) {

        if (date == null) return "";
        // "now" includes TimeUtils' offset, so it matches dates that were shifted the same way.
        Long now = System.currentTimeMillis() + TimeUtils.getOffset();
        Long dateTime = date.getTime();
        // Future dates, and dates less than a minute old, all show the "just now" string.
        if (dateTime >= now || dateTime >= now - DateUtils.MINUTE_IN_MILLIS) {
            return ScreenUtils.getStr("just_now");
        }

        // The span is given at minute resolution, and the flags add an abbreviated date with the
        // year.
        return DateUtils.getRelativeTimeSpanString(dateTime, now, DateUtils.MINUTE_IN_MILLIS, flags).toString();
    }
}
