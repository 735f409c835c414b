package com.session.reports

import e.d.a.a.f.e_2

/**
 * Shows chart axis values as currency in the default locale.
 */
class MoneyAxisFormatter : e_2() {

    override fun getFormattedValue(value: Float): String {
        return ChartHelper.formatMoney(value)
    }
}
