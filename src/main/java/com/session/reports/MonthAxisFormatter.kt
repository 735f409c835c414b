/*
 * An axis formatter that turns Float day values into month labels through ChartHelper.
 */
package com.session.reports

import com.github.mikephil.charting.formatter.ValueFormatter

class MonthAxisFormatter : ValueFormatter() {

    override fun getFormattedValue(value: Float): String {
        return ChartHelper.getMonthDate(value)
    }
}
