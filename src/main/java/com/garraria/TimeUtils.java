/*
 * Holds millisecond constants and a clock shifted by an offset to an external time source; getNow
 * and getNowLong add that offset to system time.
 */
package com.garraria;

import java.util.Date;

public class TimeUtils {
    public static long weekInMilliseconds = 86400000 * 7;
    public static long dayInMilliseconds = 86400000;
    public static long thirtyDaysInMilliseconds = 86400000L * 30;
    public static long fiveMinutesInMilliseconds = 300000;
    public static long minuteInMilliseconds = 60000;
    public static long yearInMilliseconds = 86400000L * 365;

    static long smtpDate, smtpOffset, smtpOffsetMaxDelta = 5000;

    public static Date getNow() {
        return new Date(System.currentTimeMillis() + getOffset());
    }

    public static long getNowLong() {
        return System.currentTimeMillis() + getOffset();
    }

    public static long getOffset() {
        return TimeUtils.smtpOffset;
    }

    public static void setOffset(Long date) {
        if (date == null)
            return;
        long newOffset = date - System.currentTimeMillis();
        // Small changes are ignored: a first date 10 s ahead sets offset 10000, and a later
        // reading 12 s ahead differs by 2000, under 5000, so the offset stays.
        if (Math.abs(TimeUtils.smtpOffset - newOffset) > TimeUtils.smtpOffsetMaxDelta) {
            TimeUtils.smtpDate = date;
            TimeUtils.smtpOffset = newOffset;
        }
    }
}
