package com.session.parse.ui

import com.github.mikephil.charting.data.BarEntry

/**
 * Descending sort by y value
 */
class DescendingVelocityComparator<T> : Comparator<T> {
    /**
     * b comes before a, which makes the order descending. Any element that is not a BarEntry
     * throws ClassCastException.
     */
    override fun compare(a: T, b: T): Int = compareValues((b as BarEntry).y, (a as BarEntry).y)
}
