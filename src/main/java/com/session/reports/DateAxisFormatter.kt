/*
 * An axis formatter that turns Float day values into day-month labels through ChartHelper.
 */
package com.session.reports

import com.github.mikephil.charting.formatter.ValueFormatter

class DateAxisFormatter : ValueFormatter() {

    override fun getFormattedValue(value: Float): String {
        return ChartHelper.getDayMonthDate(value)
    }

}
