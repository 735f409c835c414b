/*
 * Turns a 1-based velocity bucket index into its kb/s bounds. For example, min 1 and step 2.5 turn
 * index 2 into 3.50-6.00.
 */
package com.session.parse.ui

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter

class VelocityRangeAxisFormatter(private val minVel:Float,private val deltaRange:Float) : ValueFormatter() {
    override fun getAxisLabel(value: Float, axis: AxisBase?): String {
        // value is the 1-based range index
        val startVel = minVel + (value-1) * deltaRange
        val endVel = startVel + deltaRange
        return "${String.format("%.2f", startVel)}-${String.format("%.2f", endVel)}"
    }
}
