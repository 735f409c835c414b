/*
 * Labels a duration-range axis by turning a 1-based bucket index into its bounds. For example, min
 * 0.5 and step 2 turn index 3 into 4.50-6.50.
 */
package com.session.parse.ui

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter

class TimeRangeAxisFormatter(private val minTime:Float, private val deltaRange:Float) : ValueFormatter() {
    override fun getAxisLabel(value: Float, axis: AxisBase?): String {
        // value is the 1-based range index
        val startVal = minTime + (value-1) * deltaRange
        val endVal = startVal + deltaRange
        return "${String.format("%.2f", startVal)}-${String.format("%.2f", endVal)}"
    }
}
