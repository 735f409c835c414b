/*
 * Labels a country axis: returns the country string stored as data on the entry whose x equals the
 * axis value, or an empty string when none matches.
 */
package com.session.parse.ui

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter

class PingCountryAxisFormatter(private val hBarEntries:ArrayList<BarEntry>) : ValueFormatter() {
    override fun getAxisLabel(value: Float, axis: AxisBase?): String {
        val el = hBarEntries.firstOrNull { it.x == value }
        return el?.data as? String ?: ""
    }
}
