/*
 * Prints bar values truncated to integers, so 7.9 becomes 7.
 */
package com.session.parse.ui

import com.github.mikephil.charting.formatter.ValueFormatter

class VelocityValueFormatter : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        return value.toInt().toString()
    }
}
