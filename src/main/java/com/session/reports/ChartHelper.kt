/*
 * Chart helpers for colour alpha and fading fills, currency text, and dates held as Float days
 * since the epoch. getFloatDate makes those values, and the axis formatters from getAxisFormatter
 * turn them back into month or day-month labels. getIntervalNumberBetweenDates counts periods from
 * a start date.
 */
package com.session.reports

import android.graphics.Color
import android.graphics.drawable.GradientDrawable

import com.session.reports.charts.DateAxisFormatter.Companion as DateHelper

import com.github.mikephil.charting.formatter.ValueFormatter

import java.text.NumberFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

object ChartHelper {

    /**
     * Milliseconds in 24 hours, used as the day length for interval counts and as the scale of the
     * Float day values.
     */
    private val MS_IN_DAY: Long = 1000 * 60 * 60 * 24

    /**
     * Only the alpha channel is scaled, so a factor from 0 to 1 keeps it in range: alpha 255 with
     * factor 0.5 gives Math.round(127.5) = 128.
     */
    fun adjustAlpha(color: Int, factor: Float): Int {
        val alpha = Math.round(Color.alpha(color) * factor)
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        return Color.argb(alpha, red, green, blue)
    }

    fun formatMoney(value: Float): String = NumberFormat.getCurrencyInstance().format(value)

    // Axis value formatter for the given value format
    fun getAxisFormatter(valueFormat: String): ValueFormatter? {
        return when (valueFormat) {
            "money" -> MoneyAxisFormatter()
            "month" -> MonthAxisFormatter()
            "date" -> DateAxisFormatter()
            else -> null
        }
    }

    // Number of whole periods (day, week, month) between two dates
    fun getIntervalNumberBetweenDates(startDate: Date, date: Date, strPeriod: String): Int {
        if (startDate == date) {
            return 0
        }
        val calendar = Calendar.getInstance()
        calendar.time = startDate
        // Start date
        // The calendar's time as local wall-clock time, and the start of its week
        fun localMS() = calendar.timeInMillis + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)
        // This steps back to the first day of the week and keeps the time of day. With Monday
        // first and a Wednesday date, (4 - 2 + 7) % 7 = 2 days are taken off.
        fun weekStartMS() = calendar.timeInMillis - ((calendar.get(Calendar.DAY_OF_WEEK) - calendar.firstDayOfWeek + 7) % 7) * MS_IN_DAY
        val startLocalMS = localMS()
        val startYear = calendar.get(Calendar.YEAR)
        val startMonth = calendar.get(Calendar.MONTH)
        val startWeekMS = weekStartMS()

        calendar.time = date
        // Days are whole elapsed local days, truncated, so 23:00 to 01:00 the next day gives 0.
        // Weeks round the gap between week starts, so a DST hour does not change the count. Months
        // use calendar fields only: Nov 2023 to Feb 2024 gives 12 + 1 - 10 = 3. Dates before the
        // start give negative counts.
        return when (strPeriod) {
            "day" -> TimeUnit.MILLISECONDS.toDays(localMS() - startLocalMS).toInt()
            "week" -> Math.round((weekStartMS() - startWeekMS).toDouble() / (7 * MS_IN_DAY)).toInt()
            "month" -> {
                val monthNo = calendar.get(Calendar.MONTH)
                val yearNo = calendar.get(Calendar.YEAR)
                (yearNo - startYear) * 12 + monthNo - startMonth
            }
            else -> 0
        }
    }

    fun getDayMonthDate(millisecond: Long): String {
        val date = Date(millisecond)
        // The month text from DateHelper is joined by a dot to the day of month in local time.
        return DateHelper.getMonth(date) + "." + date.date
    }

    fun getFillUpDrawable(color: Int, orientation: GradientDrawable.Orientation, radius: Float): GradientDrawable {
        // The fill fades from the colour to the same colour at zero alpha, along the orientation.
        val gradient = GradientDrawable(orientation, intArrayOf(color, adjustAlpha(color, 0F)))
        gradient.cornerRadius = radius
        return gradient
    }

    fun getFloatDate(date: Date): Float {
        return (date.time.toFloat() / MS_IN_DAY.toFloat())
    }

    fun getMonthDate(millisecond: Long): String {
        val date = Date(millisecond)
        return DateHelper.getMonth(date)
    }

    /**
     * Both overloads turn Float day values back into milliseconds before formatting.
     */
    fun getMonthDate(value: Float): String = ChartHelper.getMonthDate((value * MS_IN_DAY).toLong())

    fun getDayMonthDate(value: Float): String = ChartHelper.getDayMonthDate((value * MS_IN_DAY).toLong())
}
