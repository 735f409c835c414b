package com.session.reports

import e.d.a.a.f.e_2

/**
 * Axis values are days since the epoch, as from getFloatDate.
 */
class MonthAxisFormatter : e_2() {

    override fun getFormattedValue(value: Float): String {
        return ChartHelper.getMonthDate(value)
    }
}
