/*
 * An axis formatter that shows chart values as currency in the default locale.
 */
package com.session.reports

import com.github.mikephil.charting.formatter.ValueFormatter

class MoneyAxisFormatter : ValueFormatter() {

    override fun getFormattedValue(value: Float): String {
        return ChartHelper.formatMoney(value)
    }
}
