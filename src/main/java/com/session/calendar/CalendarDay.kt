package com.session.calendar

/**
 * One day of the strip. month is zero-based, as in java.util.Calendar. Two days are equal when
 * month, year and day all match, which indexOf and the selection check rely on.
 */
data class CalendarDay(val month: Int, val year: Int, val day: Int)
